package pdfviewer.listener;

import android.graphics.RectF;

import java.util.ArrayList;

import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Classes used to define the event raised every time the visible area of the pages has changed.
 * If an old page is still visible but its relative visible part of page (height or width) has changed, an event will be raised.
 */
public final class VisibleAreaChangedEvent {

    private final VisiblePart[] visibleParts;

    public VisibleAreaChangedEvent(ArrayList<VisiblePart> visibleParts) {
        this.visibleParts = visibleParts.toArray(new VisiblePart[0]);
    }

    public VisibleAreaChangedEvent(VisiblePart[] visibleParts) {
        this.visibleParts = visibleParts;
    }

    public VisiblePart[] getVisibleParts() {
        return visibleParts;
    }

    /**
     * Contains a RectF bounds which indicates the visible part relative to the page,
     * the index of the page and the percentage of the view that the page takes.
     */
    public static class VisiblePart {

        private final RectF visibleAreaNormalized;
        private final int pageIndex;
        private final float viewContainsPagePercentage;


        public VisiblePart(PdfPageDataHolder pageDataHolder) {
            this.visibleAreaNormalized = pageDataHolder.getVisibleAreaNormalized();
            this.pageIndex = pageDataHolder.getPdfPageIndex();
            this.viewContainsPagePercentage = pageDataHolder.getViewContainsPagePercentage();
        }

        public VisiblePart(int pageIndex, RectF visibleAreaNormalized, float viewContainsPagePercentage) {
            this.pageIndex = pageIndex;
            this.visibleAreaNormalized = visibleAreaNormalized;
            this.viewContainsPagePercentage = viewContainsPagePercentage;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public RectF getVisibleAreaNormalized() {
            return visibleAreaNormalized;
        }

        public float getViewContainsPagePercentage() {
            return viewContainsPagePercentage;
        }

        public boolean isVisible() {
            //Page is visible when it's not an empty rect and it is more than 0% contained.
            return !visibleAreaNormalized.isEmpty() && this.viewContainsPagePercentage > 0;
        }

    }
}
