package pdfviewer.source;

/**
 * Told when a page of a {@link DynamicDocumentSource} arrives.
 */
public interface DynamicDocumentObserver {

    /**
     * The PDF file of the page has arrived.
     */
    void onPageSourceBecameAvailable(int pageIndex);

    /**
     * The preview image of the page has arrived.
     */
    void onPageThumbnailBecameAvailable(int pageIndex);
}
