package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when the pages in the view are scrolled
 */
public interface OnPageScrollListener {

    /**
     Called when pages are scrolled following user interaction.
     @param currentPages the current visible/part of pages, as an array of page numbers. The index starts at 0.
     @param positionOffset offset indicating when focus has shifted to the next page, between 0 and 1.
     */
    public void onPageScrolled(Integer[] currentPages, float positionOffset);
}
