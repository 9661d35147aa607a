package pdfviewer.listener;

/**
 * Interface definition for a callback to be invoked when the pdf is initially rendered
 */
public interface OnRenderListener {

    /**
     * Called when the pdf is rendered for the first time after the ListAdapter set the page sizes/aspect ratio properly.
     * @param nbPages The number of pages in the pdf file.
     */
    public void onInitiallyRendered(int nbPages);

}
