/*
 * Builds a bundle that holds a publication, its page and its article through the fluent builders,
 * then checks each level's getters and that the copy builders reproduce the same values. A second
 * test checks that custom properties stay with the element they were added to. It also checks that
 * built elements share no page or article list with any builder, so later additions leave them
 * unchanged. The values helpers turn each element into an array in getter order, so one
 * assertArrayEquals compares a whole element, lists included through List.equals.
 */
package com.ixtazo.lib.ersdk.elements;

import static org.junit.Assert.*;

import com.ixtazo.lib.ersdk.elements.bundle.Article;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;
import com.ixtazo.lib.ersdk.elements.bundle.Page;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;

import com.ixtazo.lib.ersdk.elements.bundle.BaseObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class BundleTest
{
  @Test
  public void bundleReadsBackWhatItWasBuiltWithAndIsRebuiltTheSame()
  {
    Article article = new Article.Builder("a1", "Title").setAuthor("Ann").setWordCount(420).setPercentageInView(30).build();
    Page page = new Page.Builder("p1", 0, "News").setThumbnailURL("t.png").setPercentageInView(80).addArticle(article).build();
    Publication publication = new Publication.Builder("pub1", "Daily").setFormat("fixed").setType("newspaper").addPage(page).build();
    Bundle bundle = new Bundle.Builder("b1", new Date(1781124485000L), "Full show", "Europe")
      .setProductName("Reader").setPublication(publication).build();

    // The date getter is expected to give the instant as an ISO-8601 UTC string with milliseconds,
    // not the Date passed in. The publication is compared by equals, so the same instance passes.
    assertArrayEquals(new Object[] {"b1", "2026-06-10T20:48:05.000Z", "Full show", "Europe", "Reader", publication}, values(bundle));
    assertArrayEquals(new Object[] {"pub1", "Daily", "fixed", "newspaper", Collections.singletonList(page)}, values(publication));
    assertArrayEquals(new Object[] {"p1", 0, "News", "t.png", 80, Collections.singletonList(article)}, values(page));
    assertArrayEquals(new Object[] {"a1", "Title", "Ann", 420, 30}, values(article));

    // Each copy is compared by the values its getters report, not by identity, so this holds as
    // long as every field is carried over.
    assertArrayEquals(values(bundle), values(new Bundle.Builder(bundle).build()));
    assertArrayEquals(values(publication), values(new Publication.Builder(publication).build()));
    assertArrayEquals(values(page), values(new Page.Builder(page).build()));
    assertArrayEquals(values(article), values(new Article.Builder(article).build()));
  }

  @Test
  public void builtAndRebuiltElementsKeepTheirCustomPropertiesAndListsApart() throws Exception
  {
    Article article = (Article) new Article.Builder("a1", "Title").addCustomProperty("k", "article").build();
    Page.Builder pageBuilder = new Page.Builder("p1", 0, "News").addArticle(article);
    Page page = pageBuilder.build();
    Publication.Builder publicationBuilder = new Publication.Builder("pub1", "Daily").addPage(page);
    Publication publication = publicationBuilder.build();
    Bundle bundle = (Bundle) new Bundle.Builder("b1", new Date(0), "Full show", "Europe").addCustomProperty("k", "bundle").build();
    EventData eventData = (EventData) new EventData.Builder(bundle).addCustomProperty("k", "event").build();

    // The EventData built from the bundle carries only its own entry, so the bundle's "k" is
    // neither copied nor merged into it.
    assertEquals(Collections.singletonMap("k", "event"), properties(eventData));
    assertEquals(Collections.singletonMap("k", "article"), properties(new Article.Builder(article).build()));
    assertEquals(Collections.singletonMap("k", "bundle"), properties(new Bundle.Builder(bundle).build()));

    // Adding to the builders after build, and to fresh copy builders, must not reach the lists
    // that page and publication already hold.
    pageBuilder.addArticle(article);
    publicationBuilder.addPage(page);
    new Page.Builder(page).addArticle(article);
    new Publication.Builder(publication).addPage(page);
    assertEquals(Collections.singletonList(article), page.getArticles());
    assertEquals(Collections.singletonList(page), publication.getPages());
  }

  private static Map<?, ?> properties(BaseObject object) throws Exception
  {
    // The map is read by reflection from BaseObject's own properties field with access checks
    // turned off, since the assertions need the raw entries.
    Field field = BaseObject.class.getDeclaredField("properties");
    field.setAccessible(true);
    return (Map<?, ?>) field.get(object);
  }

  private static Object[] values(Bundle b)
  {
    return new Object[] {b.getBundleReference(), b.getBundleDateTime(), b.getBundleName(), b.getEditionName(), b.getProductName(), b.getPublication()};
  }

  private static Object[] values(Publication p)
  {
    return new Object[] {p.getPublicationReference(), p.getPublicationName(), p.getFormat(), p.getType(), p.getPages()};
  }

  private static Object[] values(Page p)
  {
    return new Object[] {p.getPageReference(), p.getPagePosition(), p.getSection(), p.getThumbnailURL(), p.getPercentageInView(), p.getArticles()};
  }

  private static Object[] values(Article a)
  {
    return new Object[] {a.getArticleReference(), a.getTitle(), a.getAuthor(), a.getWordCount(), a.getPercentageInView()};
  }
}
