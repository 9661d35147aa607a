/*
 * Represents an interstitial slot in the swiper: it reports the INTERSTITIAL view type and keeps
 * the index it was built with, which also forms its tag.
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

public class InterstitialSwiperElement extends SwiperElement {
	
	private static final String INTERSTITIAL_VIEW_TAG_PREFIX = "interstitial_";
	
	private final int interstitialViewIndex;
	
	public InterstitialSwiperElement(int interstitialViewIndex) {
		// Index 3 yields the tag "interstitial_3", so each index gives a distinct string.
		super(INTERSTITIAL_VIEW_TAG_PREFIX + interstitialViewIndex);
		this.interstitialViewIndex = interstitialViewIndex;
	}
	
	@Override
	public SwiperViewType getViewType() {
		return SwiperViewType.INTERSTITIAL;
	}
	
	@Override
	public int getInterstitialViewIndex() {
		return interstitialViewIndex;
	}
}
