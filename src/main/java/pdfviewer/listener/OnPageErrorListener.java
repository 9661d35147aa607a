package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when the rendering of a page fails
 */
public interface OnPageErrorListener {

    /**
     Called when an error occurs when rendering a page.
     @param pageIndex the index of the page that failed to be rendered. The first page has index 0.
     @param t the error/exception thrown during the rendering
     */
    void onPageError(int pageIndex, Throwable t);

}
