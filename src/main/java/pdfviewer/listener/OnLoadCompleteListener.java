package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when document load is complete.
 */
public interface OnLoadCompleteListener {

    /**
     Called when the PDF is loaded and ready to be rendered.
     @param nbPages The number of pages in the PDF file.
     @param defaultPageWidth The width of the page that is set by default.
     @param defaultPageHeight The height of the page that is set by default.
     */
    public void loadComplete(int nbPages, float defaultPageWidth, float defaultPageHeight);

}
