/*
 * Wraps exactly one publication page as a single-page swiper element whose view tag is "page_"
 * plus the index (page 3 gives "page_3"); the index is reported only through
 * getSinglePublicationPageIndex.
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

public class SinglePageSwiperElement extends SwiperElement {
	
	private static final String PAGE_VIEW_TAG_PREFIX = "page_";
	
	private final int pageIndex;
	
	public SinglePageSwiperElement(int pageIndex) {
		super(PAGE_VIEW_TAG_PREFIX + pageIndex);
		this.pageIndex = pageIndex;
	}
	
	@Override
	public boolean containsPage(int publicationPageIndex) {
		return pageIndex == publicationPageIndex;
	}
	
	@Override
	public SwiperViewType getViewType() {
		return SwiperViewType.SINGLE_PAGE;
	}
	
	@Override
	public int getSinglePublicationPageIndex() {
		return pageIndex;
	}
}
