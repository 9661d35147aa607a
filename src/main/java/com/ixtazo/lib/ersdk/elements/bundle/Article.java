package com.ixtazo.lib.ersdk.elements.bundle;

public class Article extends BaseObject
{
  private String articleReference;

  private String title;

  private String author;

  private int wordCount;

  private int percentageInView;

  /**
   * Only the Builder creates articles; author starts null and both counts start at zero until
   * build assigns them.
   */
  private Article(String articleReference, String title)
  {
    this.articleReference = articleReference;
    this.title = title;
  }

  public String getArticleReference()
  {
    return articleReference;
  }

  public String getAuthor()
  {
    return author;
  }

  public int getPercentageInView()
  {
    return percentageInView;
  }

  public String getTitle()
  {
    return title;
  }

  public int getWordCount()
  {
    return wordCount;
  }

  public static class Builder extends BaseObject.BaseBuilder<Article>
  {
    private static final String TAG = "Article.Builder";

    private String articleReference;

    private String title;

    private String author;

    private int wordCount;

    private int percentageInView;

    /**
     * Copies every field of an existing article so one value can be changed without touching the
     * original; the base builder copies the custom properties.
     */
    public Builder(Article article)
    {
      super(article);
      this.articleReference = article.articleReference;
      this.title = article.title;
      this.author = article.author;
      this.percentageInView = article.percentageInView;
      this.wordCount = article.wordCount;
    }

    /**
     * Author stays null, and word count and percentage in view stay 0, unless their setters are
     * called.
     */
    public Builder(String articleReference, String title)
    {
      this.articleReference = articleReference;
      this.title = title;
    }

    /**
     * Builds the object
     * @return the new article object
     */
    @Override
    public Article build()
    {
      Article article = new Article(articleReference, title);
      article.percentageInView = percentageInView;
      article.author = author;
      article.wordCount = wordCount;
      // The article gets its own copy of the builder's properties, so properties added to the
      // builder after build leave it unchanged.
      article.setCustomProperties(getCustomProperties());
      return article;
    }

    /**
     * Sets the article reference.
     * @param articleReference the value of article reference to be set
     * @return the builder for chaining calls
     */
    public Builder setArticleReference(String articleReference)
    {
      this.articleReference = articleReference;
      return this;
    }

    /**
     * Sets the article author.
     * @param author the value of article author to set
     * @return the builder for chaining calls
     */
    public Builder setAuthor(String author)
    {
      this.author = author;
      return this;
    }

    /**
     * Sets the value of the percentage in page view.
     * @param percentageInView the percentage of the article in view
     * @return the builder for chaining calls
     */
    public Builder setPercentageInView(int percentageInView)
    {
      // No range is enforced; any int is stored as given.
      this.percentageInView = percentageInView;
      return this;
    }

    /**
     * Sets the articles title.
     * @param title the value for title to set
     * @return the builder for chaining calls
     */
    public Builder setTitle(String title)
    {
      this.title = title;
      return this;
    }

    /**
     * Sets the number of words in the article.
     * @param wordCount the value for word count to set
     * @return the builder for chaining calls
     */
    public Builder setWordCount(int wordCount)
    {
      this.wordCount = wordCount;
      return this;
    }
  }
}
