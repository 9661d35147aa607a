/*
 * Checks that a page whose PDF file holds plain text sends an onDebugLog event tagged
 * PAGE_PART_LOAD_ERROR that names that file, and that the following page still draws its rendered
 * cell, on a 1080 by 1920 dp screen.
 */
package com.belrevik;

import static com.belrevik.ReactNativeSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import pdfviewer.view.PdfViewer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class, qualifiers = "w1080dp-h1920dp")
public class PageErrorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void pageThatIsNotAPdfReportsAnErrorAndTheNextPageStillRenders() throws Exception {
    File dir = folder.getRoot();
    // The .pdf name is kept, so only the content makes the load fail.
    File notPdf = Files.write(new File(dir, "0.pdf").toPath(), "not a PDF".getBytes()).toFile();
    ReactNativeSide rn = ReactNativeSide.start();
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication(1,
      page(101, notPdf, writePng(dir, "0.png", 60, 80)),
      page(102, writePdf(dir, "1.pdf"), writePng(dir, "1.png", 60, 80)))));
    waitFor(() -> !rn.eventsNamed("onDebugLog").isEmpty());
    WritableMap log = rn.eventsNamed("onDebugLog").get(0);
    assertEquals("PAGE_PART_LOAD_ERROR", log.getString("tag"));
    // The message doubles as the assertion's text, so a failure shows what was logged.
    assertTrue(log.getString("message"), log.getString("message").contains(notPdf.getPath()));

    ((ViewPager2) reader.getChildAt(0)).setCurrentItem(1, false);
    idle();
    View page = reader.findViewWithTag("page_1");
    // A 512 by 512 bitmap is described by its size rather than by a file name, so it marks a
    // rendered cell and not the PNG preview.
    waitFor(() -> drawing(page).contains("Bitmap (512 x 512)"));
  }

  /**
   * Draws the view onto a canvas backed by a bitmap of the view's size and returns the shadow
   * canvas's log of draw calls; the view has to be laid out, because createBitmap throws on a zero
   * width or height.
   */
  private static String drawing(View view) {
    Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    view.draw(canvas);
    return shadowOf(canvas).getDescription();
  }
}
