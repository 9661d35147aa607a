package com.ixtazo.lib.ersdk.elements.bundle;

import com.ixtazo.lib.ersdk.AndroidUtils;

import java.util.Date;

public class Bundle extends BaseObject
{
  private String bundleReference;

  private String bundleDateTime;

  private String bundleName;

  private String editionName;

  private String productName;

  private Publication publication;

  /**
   * Only the Builder creates bundles; product name and publication start null.
   */
  private Bundle(String bundleReference, String bundleDateTime, String bundleName, String editionName)
  {
    this.bundleReference = bundleReference;
    this.bundleDateTime = bundleDateTime;
    this.bundleName = bundleName;
    this.editionName = editionName;
  }

  public String getBundleDateTime()
  {
    return bundleDateTime;
  }

  public String getBundleName()
  {
    return bundleName;
  }

  public String getBundleReference()
  {
    return bundleReference;
  }

  public String getEditionName()
  {
    return editionName;
  }

  public String getProductName()
  {
    return productName;
  }

  public Publication getPublication()
  {
    return publication;
  }

  public static class Builder extends BaseObject.BaseBuilder<Bundle>
  {
    private String bundleReference;

    private String bundleDateTime;

    private String bundleName;

    private String editionName;

    private String productName;

    private Publication publication;

    /**
     * Keeps the already formatted date string as it is, so it is not formatted a second time. The
     * publication is shared with the source bundle, not copied.
     */
    public Builder(Bundle bundle)
    {
      super(bundle);
      this.bundleReference = bundle.bundleReference;
      this.bundleDateTime = bundle.bundleDateTime;
      this.bundleName = bundle.bundleName;
      this.editionName = bundle.editionName;
      this.productName = bundle.productName;
      this.publication = bundle.publication;
    }

    /**
     * The date is turned into a string here, when the builder is made; product name and
     * publication stay null until set.
     */
    public Builder(String bundleReference, Date bundleDateTime, String bundleName, String editionName)
    {
      this.bundleReference = bundleReference;
      this.bundleDateTime = AndroidUtils.formatDate(bundleDateTime);
      this.bundleName = bundleName;
      this.editionName = editionName;
    }

    /**
     * Builds the object
     * @return the new bundle object
     */
    @Override
    public Bundle build()
    {
      Bundle bundle = new Bundle(bundleReference, bundleDateTime, bundleName, editionName);
      bundle.productName = productName;
      // Every bundle built from this builder gets the same Publication instance, so a change to it
      // shows in all of them.
      bundle.publication=publication;
      bundle.setCustomProperties(getCustomProperties());
      return bundle;
    }

    /**
     * Returns the stored instance, which bundles built from this builder also hold.
     */
    public Publication getPublication()
    {
      return publication;
    }

    /**
     * Sets bundle date time. This should be when a user wants to see the bundle.
     *
     * @param bundleDateTime the date and time
     * @return the builder for chaining calls.
     */
    public Builder setBundleDateTime(Date bundleDateTime)
    {
      // Formatted on each call, so the builder and the bundle keep only the string form and never
      // the Date.
      this.bundleDateTime = AndroidUtils.formatDate(bundleDateTime);
      return this;
    }

    /**
     * Sets bundle name. This can help define the edition type i.e. full show, daily brief.
     * @param bundleName the bundle name
     * @return the builder for chaining calls.
     */
    public Builder setBundleName(String bundleName)
    {
      this.bundleName = bundleName;
      return this;
    }

    /**
     * Sets bundle reference. This is an id anchor for the publication. This MUST be unique to the product.
     * @param bundleReference the bundle reference
     * @return the builder for chaining calls.
     */
    public Builder setBundleReference(String bundleReference)
    {
      this.bundleReference = bundleReference;
      return this;
    }

    /**
     * Sets edition name. This can alert information that helps specify the edition type i.e. Europe, Midlands
     * @param editionName the edition name
     * @return the builder for chaining calls.
     */
    public Builder setEditionName(String editionName)
    {
      this.editionName = editionName;
      return this;
    }

    /**
     * Sets product name.
     * @param productName the product name
     * @return the builder for chaining calls.
     */
    public Builder setProductName(String productName)
    {
      this.productName = productName;
      return this;
    }

    /**
     * Sets publication object for this bundle.
     *
     * @param publication the publication object
     * @return the builder for chaining calls.
     */
    public Builder setPublication(Publication publication)
    {
      this.publication = publication;
      return this;
    }
  }
}
