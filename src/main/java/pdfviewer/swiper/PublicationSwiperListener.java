package pdfviewer.swiper;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Implemented by the ancestor that hosts the swiper, which reports taps, areas in view, render
 * ranges and focus changes through it. Page data always refers to pdf pages rather than swiper
 * positions, because one position can hold two pages or none.
 */
public interface PublicationSwiperListener {
    /**
     * Gives the view a canvas to draw on to that will be layered over the view that will be displayed for the given page data holder.
     *
     * @param canvas            to give the ancestor view.
     * @param pdfPageDataHolder for the associated view.
     * @param translationX      of the view in px units.
     * @param translationY      of the view in px units.
     * @return true if the canvas has been drawn on in the view. False otherwise.
     */
    boolean onDraw(Canvas canvas, PdfPageDataHolder pdfPageDataHolder, float translationX, float translationY);

    /**
     * Provide the ancestor with the tapped pdf page index and the tapped point.
     *
     * @param pdfPageIndex of the tapped pdf page.
     * @param tapPoint     in px units compared to the pdf page view.
     */
    void onPdfPageTapped(final int pdfPageIndex, PointF tapPoint);

    /**
     * Provide the ancestor with published area of the publication that is in view.
     *
     * @param newPubAreasInView that should instruct the ancestor to update its internal state.
     */
    void onAreaInViewChanged(List<PdfPageDataHolder> newPubAreasInView);

    /**
     * Provide the ancestor with the newly added page area to render.
     *
     * @param pageDataHolderInFocus (A page holder always has a pdf page index, but not always a physical page number).
     */
    void onVisiblePageRenderRangeChanged(PdfPageDataHolder pageDataHolderInFocus);

    /**
     * Provide the ancestor with the new pages in focus.
     *
     * @param pdfPageDataInFocus        current page data holders in focus.
     * @param neighbouringPdfPageData   page data holders of the swiper positions next to them.
     */
    void onSwiperStateChanged(final List<PdfPageDataHolder> pdfPageDataInFocus,
                              final List<PdfPageDataHolder> neighbouringPdfPageData);
}
