/*
 * Checks that onHostResume of the application context lays out a reader with a pending layout
 * request, that a resume leaves the reader alone after the manager drops it, and that a new reader
 * built with the same props still reports its first page.
 */
package com.belrevik;

import static com.belrevik.ReactNativeSide.*;
import static org.junit.Assert.*;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import pdfviewer.view.PdfViewer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class)
public class LifecycleTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void hostResumeLaysOutTheViewAndADroppedViewIsForgotten() throws Exception {
    File dir = folder.getRoot();
    JavaOnlyMap props = JavaOnlyMap.of("publication", publication(1,
      page(101, writePdf(dir, "1.pdf"), writePng(dir, "1.png", 60, 80))));
    ReactNativeSide rn = ReactNativeSide.start();
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(props);
    waitFor(() -> !rn.eventsNamed("onActivePageChanged").isEmpty());

    reader.forceLayout();
    idle();
    // Running the UI thread alone does not clear the forced request, so the next assertion shows
    // the effect of the resume.
    assertTrue(reader.isLayoutRequested());
    rn.applicationContext.onHostResume(rn.activity);
    idle();
    assertFalse(reader.isLayoutRequested());

    rn.manager.onDropViewInstance(reader);
    reader.forceLayout();
    rn.applicationContext.onHostResume(rn.activity);
    idle();
    assertTrue(reader.isLayoutRequested());

    // Emptied so that the event read below comes from the new reader.
    rn.events.clear();
    rn.createReader(props);
    waitFor(() -> !rn.eventsNamed("onActivePageChanged").isEmpty());
    assertEquals(101.0, rn.eventsNamed("onActivePageChanged").get(0).getArray("publicationPageIds").getDouble(0), 0);
  }
}
