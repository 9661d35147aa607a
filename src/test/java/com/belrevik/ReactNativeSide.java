package com.belrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import pdfviewer.view.PdfViewer;

/**
 * React Native's part, as the tests and the example play it: the React contexts, the view created
 * through the manager of the package, props set as React sets them, and the events that reach
 * JavaScript. Also writes the pages of a publication: single-page PDFs and preview images.
 */
public class ReactNativeSide extends ThemedReactContext implements RCTEventEmitter {

  /**
   * Stands in for {@link Arguments}, whose maps need React Native's native library.
   */
  @Implements(Arguments.class)
  public static class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
      return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
      return new JavaOnlyArray();
    }
  }

  /** An event that reached JavaScript. */
  public static class Event {
    public final int viewId;
    public final String name;
    public final WritableMap data;

    Event(int viewId, String name, WritableMap data) {
      this.viewId = viewId;
      this.name = name;
      this.data = data;
    }

    @Override
    public String toString() {
      return name + " " + data;
    }
  }

  public final Activity activity;
  public final ReactApplicationContext applicationContext;
  public final RCTReplicaReaderManager manager;
  public final List<Event> events = new ArrayList<>();

  private ReactNativeSide(Activity activity, ReactApplicationContext applicationContext) {
    // The activity becomes the current activity of this themed context.
    super(applicationContext, activity);
    this.activity = activity;
    this.applicationContext = applicationContext;
    // The package gives exactly one manager, as PackagesTest checks.
    this.manager = (RCTReplicaReaderManager) new RCTReplicaReaderPackage().createViewManagers(applicationContext).get(0);
  }

  /** Starts an activity and the React contexts on it. */
  public static ReactNativeSide start() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    return new ReactNativeSide(activity, new ReactApplicationContext(activity));
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // Every JavaScript module is this object, so RCTEventEmitter calls land in events. Asking for
    // any other module type fails when the result is used.
    return (T) this;
  }

  @Override
  public void receiveEvent(int viewId, String eventName, WritableMap data) {
    events.add(new Event(viewId, eventName, data));
  }

  /**
   * Touches are not recorded; the tests check named events only.
   */
  @Override
  public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
  }

  /** Creates the reader through the manager, with its first props, and shows it in the activity. */
  @SuppressWarnings("unchecked")
  public PdfViewer<RCTInterstitialManager> createReader(JavaOnlyMap props) {
    // Every reader gets view tag 7, so events are told apart by name, not by viewId.
    PdfViewer<RCTInterstitialManager> view = manager.createView(7, this, new ReactStylesDiffMap(props), null, null);
    // Filling the activity gives the reader the screen size that the drawn sizes in the tests
    // depend on.
    activity.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // Runs the first layout and the posted work before the reader is returned.
    idle();
    return view;
  }

  /** Sets props the way React does. */
  public void setProps(PdfViewer<RCTInterstitialManager> view, Object... keysAndValues) {
    // Only the given keys are in the diff, as when React sends a change.
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    idle();
  }

  /** @return the events of that name that reached JavaScript. */
  public List<WritableMap> eventsNamed(String name) {
    List<WritableMap> named = new ArrayList<>();
    // Iterating over a copy keeps an event added meanwhile from breaking the loop.
    for (Event event : new ArrayList<>(events)) {
      if (event.name.equals(name)) {
        named.add(event.data);
      }
    }
    return named;
  }

  /** Runs what the UI thread has to do now. */
  public static void idle() {
    // Runs only tasks due now; the looper clock does not move.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the UI thread, while rendering goes on in the background, until the condition holds. */
  public static void waitFor(BooleanSupplier condition) {
    // Rendering runs on real background threads, so the limit is ten seconds of wall-clock time.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Moving the looper clock 50 ms lets delayed posts run, and the sleep gives background
      // threads time to work.
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** @return a page of the publication prop; a null path is left out. */
  public static JavaOnlyMap page(double id, File pdf, File image, JavaOnlyMap... enrichments) {
    // The id is a double, as JavaScript numbers arrive, and the page number is its integer part,
    // e.g. 101.
    JavaOnlyMap page = JavaOnlyMap.of("publicationPageId", id, "pageNumber", (int) id,
      "enrichmentCoordinates", JavaOnlyArray.of((Object[]) enrichments));
    if (pdf != null) page.putString("pdfPath", pdf.getAbsolutePath());
    if (image != null) page.putString("imagePath", image.getAbsolutePath());
    return page;
  }

  /** @return an enrichment of a page. */
  public static JavaOnlyMap enrichment(String symbolPath, double x, double y, double alignX, double alignY) {
    // x and y are fractions of the page. The alignments are fractions of the symbol's size,
    // subtracted from that point, as PublicationTest's numbers show.
    return JavaOnlyMap.of("symbolPath", symbolPath, "xCoordinatePage", x, "yCoordinatePage", y,
      "xCoordinateAlignment", alignX, "yCoordinateAlignment", alignY);
  }

  /** @return the publication prop. */
  public static JavaOnlyMap publication(int id, JavaOnlyMap... pages) {
    return JavaOnlyMap.of("id", id, "pages", JavaOnlyArray.of((Object[]) pages));
  }

  /** Writes a single-page PDF of 600 x 800 points, its left half black. */
  public static File writePdf(File dir, String name) throws IOException {
    File file = new File(dir, name);
    try (PDDocument document = new PDDocument()) {
      // 600 x 800 points has the same 3:4 shape as the 60 x 80 previews.
      PDPage page = new PDPage(new PDRectangle(600, 800));
      document.addPage(page);
      try (PDPageContentStream content = new PDPageContentStream(document, page)) {
        // The rectangle is filled in the default colour, black.
        content.addRect(0, 0, 300, 800);
        content.fill();
      }
      document.save(file);
    }
    return file;
  }

  /** Writes a PNG image of the given size. */
  public static File writePng(File dir, String name, int width, int height) throws IOException {
    File file = new File(dir, name);
    // A new TYPE_INT_RGB image has all pixels zero, so the PNG is black.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    return file;
  }

  /** @return the descendant of the view at these child indices. */
  public static View child(View view, int... indices) {
    for (int index : indices) {
      // Each index but the last must name a ViewGroup, or the cast throws.
      view = ((android.view.ViewGroup) view).getChildAt(index);
    }
    return view;
  }
}
