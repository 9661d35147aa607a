/*
 * Base for items shown by the swiper: each has a view tag fixed at construction and a view type
 * chosen by the subclass. Every index getter defaults to EMPTY_INDEX and containsPage defaults to
 * false, so a subclass overrides only the slots it actually has.
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

public abstract class SwiperElement {
	
	/**
	 * Sentinel returned by any index getter whose slot the element lacks.
	 */
	public static final int EMPTY_INDEX = -1;
	
	protected final String viewTag;
	
	protected SwiperElement(String viewTag) {
		this.viewTag = viewTag;
	}
	
	public String getViewTag() {
		return viewTag;
	}
	
	public boolean containsPage(int publicationPageIndex) {
		return false;
	}
	
	public abstract SwiperViewType getViewType();
	
	public int getInterstitialViewIndex() {
		return EMPTY_INDEX;
	}
	
	public int getLeftPublicationPageIndex() {
		return EMPTY_INDEX;
	}
	
	public int getRightPublicationPageIndex() {
		return EMPTY_INDEX;
	}
	
	public int getSinglePublicationPageIndex() {
		return EMPTY_INDEX;
	}
}
