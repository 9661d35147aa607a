/*
 * Checks that interstitial views added through the manager are placed in the pager after the pages
 * that the interstitialPositions prop names, and that each one coming into view sends a local
 * "interstitial-in-view" broadcast with its view id. open builds a four-page reader and the
 * receiver that fills impressions. addInterstitial adds a view and lets the UI thread run. layout
 * pages through every item and spells the pager as "p" for a page or the id of an interstitial's
 * view.
 */
package com.belrevik;

import static com.belrevik.ReactNativeSide.*;
import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pdfviewer.view.PdfViewer;
import pdfviewer.view.adapter.InterstitialView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeSide.ShadowArguments.class)
public class InterstitialsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * View ids from the broadcasts, in the order they arrive; the receiver stores 0 for a broadcast
   * without an "id" extra.
   */
  private final List<Integer> impressions = new ArrayList<>();
  private ReactNativeSide rn;
  private PdfViewer<RCTInterstitialManager> reader;

  @Test
  public void interstitialsComeAfterTheirPageNumbersAndBroadcastTheirImpressions() throws Exception {
    open(false);
    addInterstitial(11);
    // Interstitial 11 was added before any positions existed; with [3, 1] set and 12 added next,
    // 11 follows page 3 and 12 follows page 1.
    rn.setProps(reader, "interstitialPositions", JavaOnlyArray.of(3, 1));
    addInterstitial(12);
    assertEquals("p 12 p p 11 p", layout());
    // Each interstitial is counted once, in the order layout reached it: 12 at item 1, then 11 at
    // item 4.
    assertEquals(Arrays.asList(12, 11), impressions);

    // The expected layouts depend on the earlier lists too: [1, 3] keeps the placement, a second
    // [3, 1] swaps 11 and 12, null leaves only the four pages, and [3, 1] then brings back the
    // first placement.
    rn.setProps(reader, "interstitialPositions", JavaOnlyArray.of(1, 3));
    assertEquals("p 12 p p 11 p", layout());
    rn.setProps(reader, "interstitialPositions", JavaOnlyArray.of(3, 1));
    assertEquals("p 11 p p 12 p", layout());
    rn.setProps(reader, "interstitialPositions", null);
    assertEquals("p p p p", layout());
    rn.setProps(reader, "interstitialPositions", JavaOnlyArray.of(3, 1));
    assertEquals("p 12 p p 11 p", layout());

    // Emptied so that only the impressions of the steps below count; item 4 is interstitial 11.
    impressions.clear();
    ((ViewPager2) reader.getChildAt(0)).setCurrentItem(4, false);
    idle();
    LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    // Stopping and resuming the app while 11 stays current is expected to report it once more,
    // giving two impressions.
    app.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    app.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    idle();
    assertEquals(Arrays.asList(11, 11), impressions);
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void inDualPageModeInterstitialsComeBetweenTheSpreads() throws Exception {
    // Positions are set before any interstitial exists here; four pages make three items (cover,
    // pair, last page), so page 1 ends the first item and page 3 the second.
    open(true);
    rn.setProps(reader, "interstitialPositions", JavaOnlyArray.of(3, 1));
    addInterstitial(21);
    addInterstitial(22);
    assertEquals("p 22 p 21 p", layout());
  }

  private void open(boolean dual) throws Exception {
    File dir = folder.getRoot();
    rn = start();
    JavaOnlyMap[] pages = new JavaOnlyMap[4];
    for (int i = 0; i < pages.length; i++) {
      pages[i] = page(101 + i, writePdf(dir, i + ".pdf"), writePng(dir, i + ".png", 60, 80));
    }
    reader = rn.createReader(JavaOnlyMap.of("publication", publication(1, pages), "dualPageModeAllowed", dual));
    LocalBroadcastManager.getInstance(rn.activity).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        impressions.add(intent.getIntExtra("id", 0));
      }
    }, new IntentFilter("interstitial-in-view"));
  }

  private void addInterstitial(int id) {
    View view = new View(rn.activity);
    view.setId(id);
    rn.manager.addView(reader, view, 0);
    idle();
  }

  /**
   * Each item has to be made current and the UI thread run before its view holder can be found;
   * the pager goes back to item 0 afterwards.
   */
  private String layout() {
    ViewPager2 pager = (ViewPager2) reader.getChildAt(0);
    StringBuilder layout = new StringBuilder();
    for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
      pager.setCurrentItem(i, false);
      idle();
      View item = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(i).itemView;
      // An interstitial item holds the added view as its first child.
      layout.append(item instanceof InterstitialView ? ((ViewGroup) item).getChildAt(0).getId() + " " : "p ");
    }
    pager.setCurrentItem(0, false);
    idle();
    return layout.toString().trim();
  }
}
