package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

public class Page extends BaseObject
{
  private String pageReference;

  private int percentageInView;

  private int pagePosition;

  private String section;

  private String thumbnailURL;

  private List<Article> articles;

  /**
   * Only the Builder creates pages; the articles list and thumbnail are assigned after
   * construction by build.
   */
  private Page(String pageReference, int pagePosition, String section)
  {
    this.pageReference = pageReference;
    this.pagePosition = pagePosition;
    this.section = section;
  }

  public List<Article> getArticles()
  {
    return articles;
  }

  public int getPagePosition()
  {
    return pagePosition;
  }

  public String getPageReference()
  {
    return pageReference;
  }

  public int getPercentageInView()
  {
    return percentageInView;
  }

  public String getSection()
  {
    return section;
  }

  public String getThumbnailURL()
  {
    return thumbnailURL;
  }

  public static class Builder extends BaseObject.BaseBuilder<Page>
  {

    private static final String TAG = "Page.Builder";

    private String pageReference;

    private int percentageInView;

    private int pagePosition;

    private String section;

    private String thumbnailURL;

    /**
     * Starts empty so a new builder can add articles at once; the copy constructor or setArticles
     * may still replace it with null.
     */
    private List<Article> articles = new ArrayList<Article>();

    public Builder(Page page)
    {
      super(page);
      this.pageReference = page.pageReference;
      this.pagePosition = page.pagePosition;
      this.section = page.section;
      this.thumbnailURL = page.thumbnailURL;
      this.percentageInView = page.percentageInView;
      // A shallow copy: the list is new, but the Article objects are shared with the source page.
      this.articles = page.articles == null ? null : new ArrayList<Article>(page.articles);
    }

    public Builder(String pageReference, int pagePosition, String section)
    {
      this.pageReference = pageReference;
      this.pagePosition = pagePosition;
      this.section = section;
    }

    /**
     * Adds an Article to the Page
     *
     * @param article the article to be added
     * @return the builder for chaining calls.
     */
    public Builder addArticle(Article article)
    {
      // Needed because the copy constructor or setArticles can leave the list null.
      if (articles == null)
      {
        articles = new ArrayList<Article>();
      }
      articles.add(article);
      return this;
    }

    /**
     * Add articles to the page
     *
     * @param articles the articles to add
     */
    public void addArticles(List<Article> articles)
    {
      // Returns nothing, so it cannot be chained; a null list throws NullPointerException from
      // addAll.
      if (this.articles == null)
      {
        this.articles = new ArrayList<Article>();
      }
      this.articles.addAll(articles);
    }

    /**
     * Builds the object
     * @return the new page object
     */
    @Override
    public Page build()
    {
      Page page = new Page(pageReference, pagePosition, section);
      page.percentageInView = percentageInView;
      page.thumbnailURL = thumbnailURL;
      page.setCustomProperties(getCustomProperties());
      // Copying the list keeps later builder edits away from the built page; the articles inside
      // are still the same objects.
      page.articles = articles == null ? null : new ArrayList<Article>(articles);
      return page;
    }

    /**
     * Returns the builder's live list; editing it changes what the next build copies.
     */
    public List<Article> getArticles()
    {
      return articles;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it show up in the builder
     * until build copies it.
     */
    public void setArticles(List<Article> articles)
    {
      this.articles = articles;
    }

    /**
     * Sets page position. This is the number in which they appear in the bundle. It should start from 0 and increase by 1 for each page.
     *
     * @param pagePosition the page position
     * @return the builder for chaining calls.
     */
    public Builder setPagePosition(int pagePosition)
    {
      this.pagePosition = pagePosition;
      return this;
    }

    /**
     * Sets page reference. This is an id anchor for page. This MUST be unique to the product.
     * @param pageReference the pages reference id
     * @return the builder for chaining calls.
     */
    public Builder setPageReference(String pageReference)
    {
      this.pageReference=pageReference;
      return this;
    }

    /**
     * Sets percentage in view. This is the percentage that the page is currently in view to a specified part of the product.
     * @param percentageInView the percent that the page is in view
     * @return the builder for chaining calls.
     */
    public Builder setPercentageInView(int percentageInView)
    {
      this.percentageInView=percentageInView;
      return this;
    }

    /**
     * Sets section that the page appears in.
     * @param section the section reference
     * @return the builder for chaining calls.
     */
    public Builder setSection(String section)
    {
      this.section=section;
      return this;
    }

    /**
     * Sets the thumbnail URL, if a thumbnail image is used in the product.
     * @param thumbnailURL the url
     * @return the builder for chaining calls.
     */
    public Builder setThumbnailURL(String thumbnailURL)
    {
      this.thumbnailURL=thumbnailURL;
      return this;
    }

  }
}
