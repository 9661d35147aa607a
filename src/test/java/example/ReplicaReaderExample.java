/*
 * Writes PDF and PNG files into a temporary folder and builds the publication map the reader
 * receives from the JavaScript side. It then creates the reader and drives it with a fake drag and
 * a tap, waiting after each step until rn has recorded the expected event. Each waitFor polls a
 * condition on rn's event list, so the steps run strictly in order and the printout holds at least
 * every awaited event. It ends by listing the native modules that AtInternetPackage creates for
 * rn's application context.
 */
package example;

import static com.belrevik.ReactNativeSide.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager2.widget.ViewPager2;

import com.belrevik.RCTInterstitialManager;
import com.belrevik.ReactNativeSide;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import fr.torralio.AtInternetPackage;
import pdfviewer.view.PdfViewer;

/**
 * The library's start, with React Native's part played by {@link ReactNativeSide}: opens a reader on
 * a publication of three pages, swipes once and taps once, and prints what reaches JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class)
public class ReplicaReaderExample {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void run() throws Exception {
    File dir = folder.getRoot();
    ReactNativeSide rn = ReactNativeSide.start();
    // Only the first page gets an enrichment, whose image is written into the same folder as the
    // page files.
    JavaOnlyMap publication = publication(1,
      page(101, writePdf(dir, "1.pdf"), writePng(dir, "1.png", 60, 80),
        enrichment(writePng(dir, "symbol.png", 16, 16).getPath(), 0.25, 0.5, 0.5, 0.5)),
      page(102, writePdf(dir, "2.pdf"), writePng(dir, "2.png", 60, 80)),
      page(103, writePdf(dir, "3.pdf"), writePng(dir, "3.png", 60, 80)));
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(JavaOnlyMap.of("publication", publication,
      "initialPage", 1, "pagePlaceholderPath", writePng(dir, "placeholder.png", 30, 40).getPath()));
    // Waits for the first onPercentageInViewChanged before dragging, so the later check for a
    // second one can only be met after the drag.
    waitFor(() -> !rn.eventsNamed("onPercentageInViewChanged").isEmpty());

    ViewPager2 pager = (ViewPager2) reader.getChildAt(0);
    pager.beginFakeDrag();
    // A negative offset moves the content as a finger sliding left would, by three quarters of the
    // reader's width.
    pager.fakeDragBy(-reader.getWidth() * 0.75f);
    pager.endFakeDrag();
    waitFor(() -> rn.eventsNamed("onPercentageInViewChanged").size() > 1);

    long now = SystemClock.uptimeMillis();
    // Down and up at the same point 50 ms apart form a short press, which the test expects the
    // reader to report as onClick.
    reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
    reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
    waitFor(() -> !rn.eventsNamed("onClick").isEmpty());

    for (ReactNativeSide.Event event : rn.events) {
      System.out.println("to JS: " + event);
    }
    for (NativeModule module : new AtInternetPackage().createNativeModules(rn.applicationContext)) {
      System.out.println("AtInternetPackage registers " + module.getClass().getName() + " named " + module.getName());
    }
  }
}
