/*
 * Checks how the publication prop drives a page: a preview image first and then its rendered PDF,
 * a replaced publication id, enrichment symbols and their positions, and a page whose PDF path is
 * empty. drawnPage turns the draw calls of page_0 into text, and rendered and drawnAt read that
 * text, so each test waits on or parses what the page would draw.
 */
package com.belrevik;

import static com.belrevik.ReactNativeSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pdfviewer.view.PdfViewer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class)
public class PublicationTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Returns an empty string while page_0 is missing or not laid out, so waitFor can poll it from
   * the start instead of failing on a zero-sized bitmap.
   */
  private static String drawnPage(View reader) {
    View page = reader.findViewWithTag("page_0");
    if (page == null || page.getWidth() == 0) {
      return "";
    }
    Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
    page.draw(canvas);
    return shadowOf(canvas).getDescription();
  }

  private static boolean rendered(View reader) {
    // Looks for a bitmap described by its size, on a line after the first; previews are named by
    // their path, so a match marks a bitmap made in code.
    return drawnPage(reader).contains("\nBitmap (");
  }

  /**
   * Parses "image at (x,y) with height=h and width=w" into {x, y, width, height}, with width
   * before height; fails with the whole description when the image was not drawn.
   */
  private static float[] drawnAt(String drawn, String image) {
    Matcher m = Pattern.compile(image + " at \\(([-\\d.]+),([-\\d.]+)\\) with height=([\\d.]+) and width=([\\d.]+)").matcher(drawn);
    assertTrue(drawn, m.find());
    return new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)), Float.parseFloat(m.group(4)), Float.parseFloat(m.group(3))};
  }

  @Test
  @Config(qualifiers = "w1080dp-h1920dp")
  public void downloadedPublicationShowsEachPageFromItsPreviewThenItsPdfAndSendsVisiblePageIds() throws Exception {
    File dir = folder.getRoot();
    ReactNativeSide rn = ReactNativeSide.start();
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication(1,
      page(101, writePdf(dir, "1.pdf"), writePng(dir, "1.png", 60, 80)),
      page(102, writePdf(dir, "2.pdf"), writePng(dir, "2.png", 60, 80)))));
    waitFor(() -> drawnPage(reader).contains("1.png") && drawnPage(reader).contains("Bitmap (512 x 512)"));
    String drawn = drawnPage(reader);
    // The preview comes first in the description, so it is drawn under the rendered cell.
    assertTrue(drawn, drawn.indexOf("1.png at") < drawn.indexOf("Bitmap (512 x 512)"));
    List<WritableMap> changes = rn.eventsNamed("onActivePageChanged");
    assertEquals(JavaOnlyArray.of(101.0), changes.get(0).getArray("publicationPageIds"));
  }

  @Test
  public void downloadingPublicationIsReplacedByNewIdAndRendersPagesWhosePdfArrives() throws Exception {
    File pdf = writePdf(folder.getRoot(), "1.pdf");
    ReactNativeSide rn = ReactNativeSide.start();
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication(1,
      page(101, null, null))));
    // The new publication's first page has no PDF; the wait holds until the second change names
    // 201, and page 0 must then draw no bitmap.
    rn.setProps(reader, "publication", publication(2, page(201, null, null), page(202, pdf, null)));
    waitFor(() -> {
      List<WritableMap> changes = rn.eventsNamed("onActivePageChanged");
      return changes.size() == 2 && changes.get(1).getArray("publicationPageIds").getDouble(0) == 201;
    });
    assertFalse(drawnPage(reader).contains("\nBitmap"));
    // The same id, now with a PDF for 201, is expected to render without a new publication id.
    rn.setProps(reader, "publication", publication(2, page(201, pdf, null), page(202, pdf, null)));
    waitFor(() -> rendered(reader));
  }

  @Test
  public void enrichmentsAreDrawnPerPageWithoutInvalidOnesAndReplacedByUpdates() throws Exception {
    File dir = folder.getRoot();
    String s = writePng(dir, "s.png", 40, 20).getPath();
    String t = writePng(dir, "t.png", 20, 20).getPath();
    File pdf = writePdf(dir, "1.pdf");
    File png = writePng(dir, "1.png", 60, 80);
    ReactNativeSide rn = ReactNativeSide.start();
    // Page 101's second symbol lies at x 1.5, off the page, and its third has an empty path; page
    // 102's symbol is not on page 0.
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication(1,
      page(101, pdf, png, enrichment(s, 0.5, 0.25, 0.5, 1), enrichment(s, 1.5, 0.25, 0.5, 1), enrichment("", 0.5, 0.5, 0, 0)),
      page(102, pdf, png, enrichment(t, 0.5, 0.5, 0, 0)))));
    waitFor(() -> drawnPage(reader).contains("s.png"));
    String drawn = drawnPage(reader);
    // With page 0 drawn 320 by 414 and s.png (40 by 20) drawn at 20 by 10, x is 0.5·320 − 0.5·20 =
    // 150 and y is 0.25·414 − 1·10 = 93.5.
    assertArrayEquals(new float[] {150, 93.5f, 20, 10}, drawnAt(drawn, "s.png"), 0.01f);
    assertEquals(drawn, 1, drawn.split("s.png").length - 1);
    assertFalse(drawn, drawn.contains("t.png"));
    assertFalse(rn.events.toString(), rn.events.toString().contains("BITMAP_FROM_PATH_LOAD_ERROR"));
    rn.setProps(reader, "publication", publication(1, page(101, pdf, png, enrichment(t, 0.5, 1, 1, 1)), page(102, pdf, png)));
    drawn = drawnPage(reader);
    // t.png is drawn 10 by 10, so x is 0.5·320 − 1·10 = 150 and y is 1·414 − 1·10 = 404; the
    // earlier symbols are gone.
    assertArrayEquals(new float[] {150, 404, 10, 10}, drawnAt(drawn, "t.png"), 0.01f);
    assertFalse(drawn, drawn.contains("s.png"));
  }

  @Test
  public void pageWithEmptyPdfPathWaitsForItAndPageWithoutImageRendersFromItsPdf() throws Exception {
    File dir = folder.getRoot();
    ReactNativeSide rn = ReactNativeSide.start();
    JavaOnlyMap emptyPdfPath = page(101, null, writePng(dir, "1.png", 60, 80));
    emptyPdfPath.putString("pdfPath", "");
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication(1, emptyPdfPath)));
    waitFor(() -> !rn.eventsNamed("onDebugLog").isEmpty());
    // The reader logs this exception while the page has no PDF to render.
    assertEquals("java.io.IOException: Page not available (yet) to render", rn.eventsNamed("onDebugLog").get(0).getString("message"));
    assertFalse(drawnPage(reader).contains("\nBitmap"));
    rn.setProps(reader, "publication", publication(2, page(201, writePdf(dir, "1.pdf"), null)));
    // A new publication whose page has a PDF and no image must still render.
    waitFor(() -> rendered(reader));
  }
}
