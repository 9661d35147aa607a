/*
 * Lays out one page for the base view: setPageData stores its holder and resets the zoom, getPages
 * returns it as the only page, and getUnzoomedPageRect places it.
 */
package pdfviewer.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import pdfviewer.view.PdfViewerSettings;

/**
 * Shows one page, centred horizontally, and vertically where it is not taller than the view.
 */
@SuppressLint("ViewConstructor")
public class PdfPageView extends BasePdfPageView {

    private PdfPageDataHolder pageData;

    public PdfPageView(Context context, PdfPageListener listener, PdfViewerSettings settings) {
        super(context, listener, settings);
    }

    /**
     * Shows the page, unzoomed.
     */
    public void setPageData(PdfPageDataHolder pageData) {
        this.pageData = pageData;
        resetScale();
    }

    @Override
    protected PdfPageDataHolder[] getPages() {
        return new PdfPageDataHolder[]{pageData};
    }

    @Override
    protected RectF getUnzoomedPageRect(int position, SizeF pageSize) {
        // A page wider than the view gets a negative left so that it overflows both sides equally:
        // a view 1000 wide and a page 1200 wide give -100.
        float left = (getWidth() - pageSize.getWidth()) / 2f;
        // Clamped at 0 so that a taller page overflows only downward: a view 800 high and a page
        // 1000 high give 0, not -100.
        float top = Math.max(0, (getHeight() - pageSize.getHeight()) / 2f);
        return new RectF(left, top, left + pageSize.getWidth(), top + pageSize.getHeight());
    }
}
