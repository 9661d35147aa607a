package pdfviewer.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import pdfviewer.view.PdfViewerSettings;

/**
 * Shows two pages side by side, meeting in the middle of the view.
 */
@SuppressLint("ViewConstructor")
public class PdfDualPageView extends BasePdfPageView {

    private PdfPageDataHolder leftPageData;
    private PdfPageDataHolder rightPageData;

    public PdfDualPageView(Context context, PdfPageListener listener, PdfViewerSettings settings) {
        super(context, listener, settings);
    }

    /**
     * Shows the pages, unzoomed. Either may be null: the cover has only a right page.
     */
    public void setPageData(PdfPageDataHolder leftPageData, PdfPageDataHolder rightPageData) {
        this.leftPageData = leftPageData;
        this.rightPageData = rightPageData;
        resetScale();
    }

    @Override
    protected PdfPageDataHolder[] getPages() {
        return new PdfPageDataHolder[]{leftPageData, rightPageData};
    }

    @Override
    protected RectF getUnzoomedPageRect(int position, SizeF pageSize) {
        float left = position == 0 ? getWidth() / 2f - pageSize.getWidth() : getWidth() / 2f;
        float top = Math.max(0, (getHeight() - pageSize.getHeight()) / 2f);
        return new RectF(left, top, left + pageSize.getWidth(), top + pageSize.getHeight());
    }
}
