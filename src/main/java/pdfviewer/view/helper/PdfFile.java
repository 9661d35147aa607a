package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseBooleanArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.IOException;

import pdfviewer.bitmaps.BitmapManager;
import pdfviewer.bitmaps.InvalidSizeManagedBitmapException;
import pdfviewer.bitmaps.ManagedBitmap;
import pdfviewer.exception.PageRenderingException;
import pdfviewer.source.DocumentSource;
import pdfviewer.source.DynamicDocumentObserver;
import pdfviewer.source.DynamicDocumentSource;

/**
 * A wrapper around a {@link PdfiumCore} instance which is used to open pages if not yet available
 * and render Bitmaps of the pages based on requested render parameters.
 */
public final class PdfFile {

    /**
     * Static, so page opening is serialized across all PdfFile instances, not just this one.
     */
    private static final Object lock = new Object();
    private final PdfiumCore pdfiumCore;
    private final BitmapManager bitmapManager;
    private DynamicDocumentObserver documentObserver;

    /*
     * Tracks which pages have already been opened (or failed to open).
     */
    private final SparseBooleanArray openedPages = new SparseBooleanArray();
    private final DocumentSource documentSource;

    public PdfFile(PdfiumCore pdfiumCore, DocumentSource documentSource, DynamicDocumentObserver observer, Bitmap.Config bitmapConfig) {
        this.documentSource = documentSource;
        this.pdfiumCore = pdfiumCore;
        this.documentObserver = observer;
        this.bitmapManager = new BitmapManager(bitmapConfig);

        // Only dynamic sources report pages becoming available; dispose removes the observer
        // again.
        if (documentSource instanceof DynamicDocumentSource) {
            ((DynamicDocumentSource) documentSource).observe(observer);
        }
    }

    public int getPagesCount() {
        return documentSource.getPageCount();
    }

    public SizeF getPageSize(int index) {
        int effectiveIndex = documentPage(index);
        if (effectiveIndex < 0) {
            // Page is out of range, so return a zero'd size object.
            return new SizeF(0, 0);
        }
        Size size = documentSource.getPageSize(pdfiumCore, effectiveIndex);
        return new SizeF(size.getWidth(), size.getHeight());
    }

    /**
     * Check if the page failed to load.
     */
    public boolean pageHasError(int pageIndex) {
        // An out-of-range index maps to -1, which is never stored, so it reads as an error.
        int effectiveIndex = documentPage(pageIndex);
        return !openedPages.get(effectiveIndex, false);
    }

    /*
     * A new {@link ManagedBitmap} will be requested by the bitmap manager at the given
     * pixel:
     *      - width
     *      - height
     * Then the page will be rendered with the given renderBounds rectangle to take a part (or whole)
     * of the intended pageBounds. If the whole page is requested and a preview file exists,
     * the bitmap is taken from that file instead.
     */
    public ManagedBitmap renderPageBitmap(int width, int height, int index, Rect renderBounds) throws PageRenderingException {

        int effectiveIndex = documentPage(index);
        int pageIndex = documentSource.getPageIndex(effectiveIndex);
        File previewFile = documentSource.getPagePreviewFile(index);

        try {

            // The preview shortcut applies only when the render bounds equal the bitmap size, i.e.
            // the whole page at bitmap size, as for thumbnail bounds 0..1. It does not open the
            // page at all.
            if (renderBounds.width() == width && renderBounds.height() == height && previewFile != null) {
                return bitmapManager.getFreeBitmapForFile(previewFile.getAbsolutePath());
            }

            if (openPage(index)) {

                // A null document falls through to return null, which the rendering task reports
                // as an error.
                PdfDocument document = documentSource.openPageFile(pdfiumCore, effectiveIndex);
                if (document != null) {

                    ManagedBitmap managedBitmap = bitmapManager.getFreeBitmap(width, height);
                    // pdfium gets the page's index within the document returned for it, not the
                    // viewer index.
                    pdfiumCore.renderPageBitmap(document, managedBitmap.getBitmap(), pageIndex, renderBounds.left, renderBounds.top, renderBounds.width(), renderBounds.height(), false);

                    return managedBitmap;

                }

            } else {
                throw new PageRenderingException(index, new IOException("Page not available (yet) to render"));
            }

        } catch (InvalidSizeManagedBitmapException e) {
            throw new PageRenderingException(index, e);
        }

        return null;
    }

    /**
     * Opens the indicated page if it hasn't been opened yet.
     * Returns whether the page has been set up successfully and is available for rendering.
     */
    private boolean openPage(int index) throws PageRenderingException {

        int effectiveIndex = documentPage(index);
        if (effectiveIndex < 0) {
            // document index is out of range
            return false;
        }

        // The check and the record happen under the lock, so two threads cannot open the same page
        // twice.
        synchronized (lock) {
            // A page recorded as false after a failure reads the same as one never opened, so it
            // is tried again on the next render.
            if (!openedPages.get(effectiveIndex)) {
                try {
                    PdfDocument doc = documentSource.openPageFile(pdfiumCore, index);
                    if (doc != null) {
                        int pageIndex = documentSource.getPageIndex(effectiveIndex);
                        pdfiumCore.openPage(doc, pageIndex);
                        openedPages.put(effectiveIndex, true);
                        return true;
                    } else {
                        openedPages.put(effectiveIndex, false);
                        return false;
                    }
                } catch (Exception e) {
                    // The failure is recorded and rethrown; the next call retries the page.
                    openedPages.put(effectiveIndex, false);
                    throw new PageRenderingException(index, e);
                }
            }
            return true;
        }
    }

    /**
     * Disposes the document resources and stops observing for changes.
     */
    public void dispose() {
        if (pdfiumCore != null) {
            // Releases the native document. The observer is removed and the opened-page record is
            // cleared, so no state survives for a later render.
            documentSource.close(pdfiumCore);
        }
        if (documentSource instanceof DynamicDocumentSource) {
            ((DynamicDocumentSource) documentSource).stopObserving(documentObserver);
        }
        documentObserver = null;
        openedPages.clear();
    }

    /**
     * Determine the page index we should use in our {@link PdfiumCore} and {@link DocumentSource}
     * based on the given page index. If the given index is out-of-range of the available {@link #getPagesCount()}
     * the return value will be <0.
     */
    public int documentPage(int pageIndex) {
        // The valid range is 0 to count-1, with the count read from the source on every call.
        if (pageIndex >= 0 && pageIndex < this.getPagesCount()) {
            return pageIndex;
        }
        return -1;
    }
}
