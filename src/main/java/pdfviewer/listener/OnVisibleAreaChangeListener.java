package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when a change in the visible part of the pages is detected.
 */
public interface OnVisibleAreaChangeListener {

    /**
     Called when the PDFView visible area of the pdf has changed.
     It is called even when an old page is still visible but its relative visible part of page (height or width) has changed.
     @param event event containing an array of parts of visible portion of the pages and if they are visible or not.
     Each part contains a pageIndex, a bounds on the visible part relative to the page and the percentage of the view.
     The index starts at 0. Warning, this event may contain invisible pages as well.
     */
    public void onVisibleAreaChanged(VisibleAreaChangedEvent event);

}
