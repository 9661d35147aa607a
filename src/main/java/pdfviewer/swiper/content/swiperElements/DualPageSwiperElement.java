/*
 * Groups up to two publication pages into one swiper element of the dual-page type, with the left
 * and right indices fixed at construction. The three factories build a full pair or a one-sided
 * spread, and EMPTY_INDEX fills the missing side. Both indices are encoded in the view tag, and
 * containsPage matches a page on either side.
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

public class DualPageSwiperElement extends SwiperElement {
	
	/**
	 * The prefix is the same as the single-page one, but the "&" separator keeps the tags apart:
	 * pages 4 and 5 give "page_4&5", and a left-only page 6 gives "page_6&-1".
	 */
	private static final String DUAL_PAGE_VIEW_TAG_PREFIX = "page_";
	
	public static DualPageSwiperElement createDualPageSwiperElement(int leftPublicationPageIndex, int rightPublicationPageIndex) {
		return new DualPageSwiperElement(leftPublicationPageIndex, rightPublicationPageIndex);
	}
	
	public static DualPageSwiperElement createLeftPageSwiperElement(int leftPublicationPageIndex) {
		return new DualPageSwiperElement(leftPublicationPageIndex, EMPTY_INDEX);
	}
	
	public static DualPageSwiperElement createRightPageSwiperElement(int rightPublicationPageIndex) {
		return new DualPageSwiperElement(EMPTY_INDEX, rightPublicationPageIndex);
	}
	
	private final int leftPublicationPageIndex;
	private final int rightPublicationPageIndex;
	
	protected DualPageSwiperElement(int leftPublicationPageIndex, int rightPublicationPageIndex) {
		super(DUAL_PAGE_VIEW_TAG_PREFIX + leftPublicationPageIndex + "&" + rightPublicationPageIndex);
		this.leftPublicationPageIndex = leftPublicationPageIndex;
		this.rightPublicationPageIndex = rightPublicationPageIndex;
	}
	
	@Override
	public SwiperViewType getViewType() {
		return SwiperViewType.DUAL_PAGE;
	}
	
	@Override
	public int getLeftPublicationPageIndex() {
		return leftPublicationPageIndex;
	}
	
	@Override
	public int getRightPublicationPageIndex() {
		return rightPublicationPageIndex;
	}
	
	@Override
	public boolean containsPage(int publicationPageIndex) {
		// The index is compared with each side directly, so a query with EMPTY_INDEX also returns
		// true for a one-sided element, because its missing side holds that value.
		return leftPublicationPageIndex == publicationPageIndex || rightPublicationPageIndex == publicationPageIndex;
	}
}
