package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

public class Publication extends BaseObject
{
  private String publicationReference;

  private String publicationName;

  private String format;

  private String type;

  private List<Page> pages;

  /**
   * Unlike the other elements, this constructor is public; it leaves format, type and pages null.
   */
  public Publication(String publicationReference, String publicationName)
  {
    this.publicationReference = publicationReference;
    this.publicationName = publicationName;
  }

  public String getFormat()
  {
    return format;
  }

  /**
   * Returns the publication's own list, so callers can change its pages in place; it is null if
   * pages were never set.
   */
  public List<Page> getPages()
  {
    return pages;
  }

  public String getPublicationName()
  {
    return publicationName;
  }

  public String getPublicationReference()
  {
    return publicationReference;
  }

  public String getType()
  {
    return type;
  }

  public static class Builder extends BaseObject.BaseBuilder<Publication>
  {

    private static final String TAG = "Publication.Builder";

    private String publicationReference;

    private String publicationName;

    private String format;

    private String type;

    /**
     * Starts empty; the copy constructor may replace it with null, which addPage handles.
     */
    private List<Page> pages = new ArrayList<Page>();

    public Builder(Publication publication)
    {
      super(publication);
      this.publicationReference = publication.publicationReference;
      this.publicationName = publication.publicationName;
      this.format = publication.format;
      this.type = publication.type;
      // A shallow copy: a new list holding the same Page objects as the source publication.
      this.pages = publication.pages == null ? null : new ArrayList<Page>(publication.pages);
    }

    public Builder(String publicationReference, String publicationName)
    {
      this.publicationReference = publicationReference;
      this.publicationName = publicationName;
    }

    /**
     * Adds a list of pages to the publication
     *
     * @param pages the pages to add
     */
    private void addPages(List<Page> pages)
    {
      // A null list throws NullPointerException from addAll.
      if (this.pages == null)
      {
        this.pages = new ArrayList<Page>();
      }
      this.pages.addAll(pages);
    }

    /**
     * Sets the list of page to the publication.
     *
     * @param pages the pages to set
     */
    private void setPages(List<Page> pages)
    {
      // Stores the given list itself, without copying.
      this.pages = pages;
    }

    /**
     * Adds a page to the publication.
     * @param page the page to be added
     * @return the builder for chaining calls.
     */
    public Builder addPage(Page page)
    {
      // Needed because the copy constructor can set pages to null.
      if (this.pages == null)
      {
        this.pages = new ArrayList<Page>();
      }

      this.pages.add(page);
      return this;
    }

    /**
     * Builds the object
     * @return the new Publication object
     */
    @Override
    public Publication build()
    {
      Publication publication = new Publication(publicationReference, publicationName);
      publication.format = format;
      publication.type = type;
      publication.setCustomProperties(getCustomProperties());
      // Copying keeps pages added to the builder after build out of this publication; the Page
      // objects themselves are shared.
      publication.pages = pages == null ? null : new ArrayList<Page>(pages);
      return publication;
    }

    /**
     * Returns the live list; editing it changes what the next build copies.
     */
    public List<Page> getPages()
    {
      return pages;
    }

    /**
     * Sets the format of the publication. Some suggested values:
     * open - the publication can be viewed on any device.
     * fixed - the publication should be viewed only on device that match the pixel depth and resolution.
     *
     * @param format the format to set
     * @return the builder for chaining calls
     */
    public Builder setFormat(String format)
    {
      this.format = format;
      return this;
    }

    /**
     * Sets the publications name.
     *
     * @param publicationName the name to set
     * @return the builder for chaining calls
     */
    public Builder setPublicationName(String publicationName)
    {
      this.publicationName = publicationName;
      return this;
    }

    /**
     * Sets the publications reference id, the id needs to be unique to the product
     *
     * @param publicationReference the id for the reference to set
     * @return the builder for chaining calls
     */
    public Builder setPublicationReference(String publicationReference)
    {
      this.publicationReference = publicationReference;
      return this;
    }

    /**
     * Sets the type of the publication. Some suggested values include:
     * infonetwork
     * newspaper
     * article
     * episode
     *
     * @param type the type to set
     * @return the builder for chaining calls
     */
    public Builder setType(String type)
    {
      this.type = type;
      return this;
    }
  }
}
