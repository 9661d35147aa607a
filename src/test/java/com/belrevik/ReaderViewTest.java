/*
 * Drives the reader with swipes, taps and double taps dispatched as touch events, and checks the
 * events sent to JavaScript, what the pages draw, dual-page spreads, placeholders and debug
 * outlines. Each call of open starts fresh React contexts and a reader, waits for its first active
 * page, and keeps the contexts in rn, which activePages and lastVisiblePart then read.
 */
package com.belrevik;

import static com.belrevik.ReactNativeSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pdfviewer.view.PdfViewer;
import pdfviewer.view.helper.PagesLoader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class)
public class ReaderViewTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Replaced by each open, so the helpers see only the events of the reader opened last.
   */
  private ReactNativeSide rn;

  @Test
  public void initialPageOpensThereAndEachSwipeSendsOneActivePageChangeOfOnePageOnAPhone() throws Exception {
    // initialPage 2 opens on item 2, page 103; dual-page mode is allowed, but a phone shows single
    // pages, so the three swipes add one change of one id each.
    PdfViewer<RCTInterstitialManager> reader = open(pages(4), "initialPage", 2, "dualPageModeAllowed", true);
    swipe(reader, true);
    swipe(reader, false);
    swipe(reader, false);
    idle();
    assertEquals("[[103.0], [104.0], [103.0], [102.0]]", activePages());
  }

  @Test
  public void tapSendsOnClickWithThePageIdAndThePointNormalizedToThePage() throws Exception {
    View page = open(pages(2), "initialPage", 1).findViewWithTag("page_1");
    // On page 1, drawn 320 by 414, the point (160, 103.5) normalizes to 160 / 320 = 0.5 and 103.5
    // / 414 = 0.25; no onClick comes yet, because a second tap could still make a double tap.
    tap(page, 160, 103.5f, SystemClock.uptimeMillis());
    assertTrue(rn.eventsNamed("onClick").isEmpty());
    // Letting the double-tap timeout pass releases the click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    WritableMap click = rn.eventsNamed("onClick").get(0);
    assertEquals(102, click.getDouble("publicationPageId"), 0);
    assertEquals(0.5, click.getDouble("x"), 1e-4);
    assertEquals(0.25, click.getDouble("y"), 1e-4);
  }

  @Test
  public void percentageInViewReportsTheVisiblePartOfThePageAndItsShareOfTheView() throws Exception {
    View page = open(pages(2)).findViewWithTag("page_0");
    waitFor(() -> !rn.eventsNamed("onPercentageInViewChanged").isEmpty());
    assertVisiblePart(101, 0, 0, 1, 1, 97.05);
    // (160, 207) is the page's centre; a height of 0.25 shows a quarter of the page, and the part
    // stays centred there: 0.3712 + 0.2576 / 2 and 0.375 + 0.25 / 2 both give 0.5.
    doubleTap(page, 160, 207);
    waitFor(() -> lastVisiblePart().getDouble("viewContainsPagePercentage") == 100);
    assertVisiblePart(101, 0.3712, 0.375, 0.2576, 0.25, 100);
  }

  @Test
  public void doubleTapRendersSharperCellsAndASwipeFromThePannedEdgeResetsTheZoomAndClipsTheCaches() throws Exception {
    PdfViewer<RCTInterstitialManager> reader = open(pages(3));
    View page = reader.findViewWithTag("page_0");
    // At zoom 1 the 1x1 grid's cell, like the thumbnail, is the preview image.
    waitFor(() -> count(drawn(page), "0.png") == 2);
    doubleTap(page, 160, 207);
    // Zoom 4: a 3x4 grid whose render range is one column of two cells; the former grid's cell is dropped.
    waitFor(() -> count(drawn(page), "Bitmap (512 x 512)") == 2 && count(drawn(page), "0.png") == 1);
    // The preview spans the whole zoomed page, so at zoom 4 it starts left of the view.
    assertTrue(drawn(page).contains("0.png at (-461.1"));
    ViewPager2 pager = (ViewPager2) child(reader, 0);
    // The first drag pans the zoomed page, rendering the next column; the second, past its edge, swipes.
    swipe(reader, true);
    // The first drag is taken by the pan, so the pager stays on item 0.
    assertEquals(0, pager.getCurrentItem());
    waitFor(() -> count(drawn(page), "Bitmap (512 x 512)") == 4);
    // After the pan the preview starts 280 further left, the length of the drag.
    assertTrue(drawn(page).contains("0.png at (-741.1"));
    swipe(reader, true);
    assertEquals(1, pager.getCurrentItem());
    // Once the pager has moved on, page 0 is drawn back at zoom 1.
    assertTrue(drawn(page).contains("0.png at (4.72"));
    swipe(reader, true);
    // The loader is private, so its caches for page 0 are read by reflection after the reader has
    // moved two items away.
    Field field = PdfViewer.class.getDeclaredField("pagesLoader");
    field.setAccessible(true);
    PagesLoader loader = (PagesLoader) field.get(reader);
    // Page 0, two items back, has lost its thumbnail and cells, while page 1, next to the current
    // item, keeps its thumbnail.
    assertNull(loader.getThumbnail(0));
    assertTrue(loader.getPageParts(0).isEmpty());
    assertNotNull(loader.getThumbnail(1));
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void dualPageModeOnALandscapeTabletShowsTheCoverAloneThenPagesTwoByTwo() throws Exception {
    PdfViewer<RCTInterstitialManager> reader = open(pages(4), "dualPageModeAllowed", true);
    // The cover item is tagged with -1 and 0, and only page 0's preview is drawn in it.
    View cover = reader.findViewWithTag("page_-1&0");
    waitFor(() -> drawn(cover).contains("0.png"));
    assertFalse(drawn(cover).contains("1.png"));
    swipe(reader, true);
    View spread = reader.findViewWithTag("page_1&2");
    // Pages 1 and 2 sit side by side, the second starting 480 to the right of the first.
    waitFor(() -> drawn(spread).contains("1.png at (0.0,") && drawn(spread).contains("2.png at (480.0,"));
    swipe(reader, true);
    // Three items give three changes: the cover, the pair of pages, then the last page.
    assertEquals("[[101.0], [102.0, 103.0], [104.0]]", activePages());
  }

  @Test
  public void placeholderIsDrawnWhereAPageIsNotRenderedYet() throws Exception {
    File placeholder = writePng(folder.getRoot(), "placeholder.png", 10, 10);
    // These pages have neither a PDF nor an image, so only the placeholder can be drawn.
    JavaOnlyMap progressive = publication(1, page(101, null, null), page(102, null, null));
    PdfViewer<RCTInterstitialManager> reader = open(progressive, "pagePlaceholderPath", placeholder.getAbsolutePath(), "dualPageModeAllowed", false);
    // The placeholder covers the whole page, 320 by 414.
    assertTrue(drawn(reader.findViewWithTag("page_0")).contains("placeholder.png at (0.0,0.0) with height=414.0 and width=320.0"));
    // Changing the prop redraws with the new image without reopening.
    rn.setProps(reader, "pagePlaceholderPath", writePng(folder.getRoot(), "later.png", 10, 10).getAbsolutePath());
    assertTrue(drawn(reader.findViewWithTag("page_0")).contains("later.png at (0.0,0.0)"));
    // An asset: path is expected to load without a load error; its bitmap is described without a
    // file name.
    reader = open(progressive, "pagePlaceholderPath", "asset:/images/android-logo-mask.png");
    assertTrue(drawn(reader.findViewWithTag("page_0")).contains("Bitmap at (0.0,0.0) with height=414.0 and width=320.0"));
    assertFalse(rn.eventsNamed("onDebugLog").toString().contains("BITMAP_FROM_PATH_LOAD_ERROR"));
    // A missing asset sends a debug log tagged BITMAP_FROM_PATH_LOAD_ERROR with the path as
    // message.
    rn.setProps(reader, "pagePlaceholderPath", "asset:/missing.png");
    assertTrue(rn.eventsNamed("onDebugLog").toString().contains("{tag=BITMAP_FROM_PATH_LOAD_ERROR, message=asset:/missing.png}"));
  }

  @Test
  public void debugOutlinesAndGridAreDrawnWhenSetAndNotWhenUnset() throws Exception {
    File dir = folder.getRoot();
    String symbol = writePng(dir, "symbol.png", 8, 8).getAbsolutePath();
    JavaOnlyMap publication = publication(1, page(101, writePdf(dir, "1.pdf"), writePng(dir, "1.png", 60, 80), enrichment(symbol, 0.5, 0.5, 0.5, 0.5)));
    PdfViewer<RCTInterstitialManager> reader = open(publication, "showDebugOutlines", true, "showNormalizedGridDebugOutlines", true);
    ShadowCanvas canvas = draw(reader.findViewWithTag("page_0"));
    assertEquals(View.VISIBLE, child(reader, 1).getVisibility());
    // The reader's second child is a text view, shown only with debug outlines.
    assertTrue(((TextView) child(reader, 1)).getText().toString().startsWith("Av: "));
    assertEquals("page 0", canvas.getDrawnTextEvent(0).text);
    // One dot for the page's one enrichment, and four lines of the normalized grid.
    assertEquals(1, canvas.getCirclePaintHistoryCount());
    assertEquals(4, canvas.getLinePaintHistoryCount());
    reader = open(publication);
    canvas = draw(reader.findViewWithTag("page_0"));
    assertNotEquals(View.VISIBLE, child(reader, 1).getVisibility());
    // With neither prop set, nothing of the debug drawing remains.
    assertEquals(0, canvas.getTextHistoryCount() + canvas.getCirclePaintHistoryCount() + canvas.getLinePaintHistoryCount());
  }

  /**
   * Pages with ids counted from 101, each with a PDF and a 60 by 80 preview named by its index.
   */
  private JavaOnlyMap pages(int count) throws IOException {
    JavaOnlyMap[] pages = new JavaOnlyMap[count];
    for (int i = 0; i < count; i++) {
      pages[i] = page(101 + i, writePdf(folder.getRoot(), i + ".pdf"), writePng(folder.getRoot(), i + ".png", 60, 80));
    }
    return publication(1, pages);
  }

  /**
   * Props come as key and value pairs, and the publication is added to them; waiting for the first
   * active page change leaves the reader shown.
   */
  private PdfViewer<RCTInterstitialManager> open(JavaOnlyMap publication, Object... props) {
    JavaOnlyMap map = JavaOnlyMap.of(props);
    map.putMap("publication", publication);
    rn = ReactNativeSide.start();
    PdfViewer<RCTInterstitialManager> reader = rn.createReader(map);
    waitFor(() -> !rn.eventsNamed("onActivePageChanged").isEmpty());
    return reader;
  }

  private String activePages() {
    List<String> ids = new ArrayList<>();
    for (WritableMap event : rn.eventsNamed("onActivePageChanged")) {
      ids.add(event.getArray("publicationPageIds").toString());
    }
    return ids.toString();
  }

  private ReadableMap lastVisiblePart() {
    List<WritableMap> events = rn.eventsNamed("onPercentageInViewChanged");
    // The last event is expected to hold exactly one visible page.
    assertEquals(1, events.get(events.size() - 1).getArray("visiblePages").size());
    return events.get(events.size() - 1).getArray("visiblePages").getMap(0);
  }

  private void assertVisiblePart(double id, double x, double y, double width, double height, double viewPercentage) {
    ReadableMap part = lastVisiblePart();
    assertEquals(id, part.getDouble("publicationPageId"), 0);
    assertEquals(x, part.getDouble("x"), 1e-4);
    assertEquals(y, part.getDouble("y"), 1e-4);
    assertEquals(width, part.getDouble("width"), 1e-4);
    assertEquals(height, part.getDouble("height"), 1e-4);
    assertEquals(viewPercentage, part.getDouble("viewContainsPagePercentage"), 0.01);
  }

  /**
   * Starts at x 300 and moves left when forward, or starts at 20 and moves right, in ten moves of
   * 28 px (280 px) over 100 ms. The main looper advances 10 ms before each move, so the gesture
   * has a speed. Returns once the pager stops scrolling.
   */
  private static void swipe(View reader, boolean forward) {
    long time = SystemClock.uptimeMillis();
    float x = forward ? 300 : 20;
    reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 200, 0));
    for (int i = 1; i <= 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      x += forward ? -28 : 28;
      reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, 200, 0));
    }
    reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, 200, 0));
    waitFor(() -> ((ViewPager2) child(reader, 0)).getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
  }

  private static void tap(View view, float x, float y, long time) {
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * The second tap comes 100 ms after the first, inside the double-tap window, and then the UI
   * thread runs.
   */
  private static void doubleTap(View view, float x, float y) {
    long time = SystemClock.uptimeMillis();
    tap(view, x, y, time);
    tap(view, x, y, time + 100);
    idle();
  }

  private static ShadowCanvas draw(View view) {
    Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    view.draw(canvas);
    return shadowOf(canvas);
  }

  private static String drawn(View view) {
    return draw(view).getDescription();
  }

  private static int count(String text, String part) {
    // The literal is quoted for split, and the limit -1 keeps trailing empty pieces so that an
    // occurrence at the very end counts: "a0.pngb0.png" gives three pieces, so two occurrences.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }
}
