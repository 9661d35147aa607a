package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when the visible pages of the pdf have changed.
 */
public interface OnPageChangeListener {

    /**
     Called when the visible pages of the pdf have changed.
     @param currentPages the current visible/part of pages (in case of interstitials), as an array of page numbers. The index starts at 0.
     */
    public void onPageChanged(Integer[] currentPages);

}
