package pdfviewer.listener;

import android.graphics.PointF;

/**
 * Interface definition for a callback to be invoked when the user taps one of the pages of the pdf.
 */
public interface OnPageTapListener {

    /**
     Called when a tap happened on any pdf page.
     @param pageIndex the index of the tapped page. The index starts at 0.
     @param tapCoordInPage a PointF with the precise tap coordinate on the tapped page. Coordinates are relative to the page (oriented portrait).
     Coordinates start at (0, 0) for the top left corner of the page (oriented portrait)
     And coordinates are bounded by the size of the current pdf (independently of the view size).
     */
    public void onPageTapped(int pageIndex, PointF tapCoordInPage);
}
