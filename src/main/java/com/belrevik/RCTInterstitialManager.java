package com.belrevik;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pdfviewer.interstitials.InterstitialsProvider;

/**
 * This is a React Native specific implementation of the open source lib contract.
 */
public class RCTInterstitialManager
  implements InterstitialsProvider {

  /**
   * Field for holding interstitial views that haven't been assigned a position.
   * They are added when we call addInterstitialViewForNextFreePosition and must
   * be matched with an item coming from viewlessInterstitialPositions.
   */
  private List<View> positionlessInterstitialViews = new ArrayList<>();
  /**
   * Stays null until setInterstitialPositions is first called, and until then views only queue up.
   * Positions are removed from the front as they get matched, so this list shrinks.
   */
  private List<Integer> viewlessInterstitialPositions = null; // after setInterstitialPositions
  /**
   * Maps a page index to its view. A repeated page index replaces the earlier view in the map.
   */
  private final Map<Integer, View> matchedInterstitials = new HashMap<>(); // after addInterstitial

  @Override
  public int getNbOfInterstitials() {
    return this.matchedInterstitials.size();
  }

  @Override
  public View getInterstitialAfterPageIndex(int pageIndex) {
    return this.matchedInterstitials.get(pageIndex);
  }

  @Override
  public List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial() {
    // Sorting a copy of the keys leaves the map untouched, e.g. keys {5, 2, 9} give [2, 5, 9].
    List<Integer> sortedPageNumbers = new ArrayList<>(this.matchedInterstitials.keySet());
    Collections.sort(sortedPageNumbers);
    return sortedPageNumbers;
  }

  /**
   * This will be called each time that react adds a child to the view container.
   * The view is queued and matched with the next free position, if any.
   *
   * @param interstitialView
   */
  public void addInterstitialViewForNextFreePosition(View interstitialView) {
    this.positionlessInterstitialViews.add(interstitialView); // For later processing
    this.matchFreeViewsAndPositions();
  }

  /**
   * This will be called each time that react sets the {@code interstitialPositions}
   * React prop of the PdfViewer ({@code RCTReplicaReader})
   *
   * @param unsortedPageNumbers
   */
  public void setInterstitialPositions(List<Integer> unsortedPageNumbers) {
    // Interstitial views that are already matched go back into the free views, so that all the
    // views get matched again against the new positions:
    // [...Matched (sorted by position), ...Positionless]
    List<View> matchedInterstitialsSortedByPosition = getMatchedInterstitialsSortedByPosition();
    // Example: A is at page 7, B at page 3 and C is queued. The queue becomes [B, A, C], so with
    // new positions [4, 1] B goes to 4, A to 1 and C stays queued.
    matchedInterstitialsSortedByPosition.addAll(positionlessInterstitialViews);
    this.matchedInterstitials.clear();
    positionlessInterstitialViews = matchedInterstitialsSortedByPosition;
    // The given list itself is kept and consumed by remove(0) during matching, so its entries
    // disappear as views get paired.
    this.viewlessInterstitialPositions = unsortedPageNumbers;
    this.matchFreeViewsAndPositions();
  }

  /**
   * Goes through positionlessInterstitialViews and viewlessInterstitialPositions, and matches
   * them in order, removing each matched item from both lists.
   */
  private void matchFreeViewsAndPositions() {
    // Pairs strictly in list order, not by page number. It stops as soon as either side runs out,
    // and leftovers wait for the next add or set call.
    while (this.hasViewsAndPositionsToMatch() && this.viewlessInterstitialPositions != null) {
      Integer position = this.viewlessInterstitialPositions.remove(0);
      View view = this.positionlessInterstitialViews.remove(0);
      this.addInterstitial(position, view);
    }
  }

  private boolean hasViewsAndPositionsToMatch() {
    return viewlessInterstitialPositions != null
              && !viewlessInterstitialPositions.isEmpty()
              && !positionlessInterstitialViews.isEmpty();
  }

  /**
   * Returns the matched interstitial views, ordered by the page position they are attached to.
   *
   * @return list of views sorted by their page position
   */
  private List<View> getMatchedInterstitialsSortedByPosition() {
    // A sparse position set such as {2, 9} gives a list of two views with no gaps.
    List<View> sortedViews = new ArrayList<>();
    List<Integer> sortedPositions = this.getSortedPageNumbersAfterWhichIsAnInterstitial();
    for (Integer i : sortedPositions) {
      sortedViews.add(this.getInterstitialAfterPageIndex(i));
    }
    return sortedViews;
  }

  public void addInterstitial(int pageIndex,
                              View interstitialView) {
    this.matchedInterstitials.put(pageIndex, interstitialView);
  }

    @Override
    public String getImpressionIntentAction() {
      return "interstitial-in-view";
    }

    @Override
    public String getImpressionIntentViewIdKey() {
      return "id";
    }
}
