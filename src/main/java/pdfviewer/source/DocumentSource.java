package pdfviewer.source;

import android.os.ParcelFileDescriptor;
import android.util.SparseArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.model.Enrichment;

/**
 * A publication as the viewer sees it: its pages, each one a single-page PDF file, their ids
 * and their enrichments.
 */
public abstract class DocumentSource {

    private final int pageCount;
    private final SparseArray<Double> pageIds;
    private final HashMap<Integer, ArrayList<Enrichment>> enrichments;
    private final SparseArray<PdfDocument> openedDocuments = new SparseArray<>();

    protected DocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        this.pageCount = pageCount;
        this.pageIds = pageIds;
        this.enrichments = enrichments;
    }

    /**
     * @return the number of pages of the publication.
     */
    public int getPageCount() {
        return this.pageCount;
    }

    /**
     * @param pageIndex index of the page in the publication.
     * @return the publicationPageId of the page, as given by React.
     */
    public Double getPageId(int pageIndex) {
        return this.pageIds.get(pageIndex);
    }

    /**
     * @param pageIndex index of the page in the publication.
     * @return the index of the page inside its own PDF file: each page is a single-page file.
     */
    public int getPageIndex(int pageIndex) {
        return 0;
    }

    /**
     * @param pageIndex index of the page in the publication.
     * @return the preview image of the page, or null when there is none.
     */
    public File getPagePreviewFile(int pageIndex) {
        return null;
    }

    /**
     * @return whether the pages of this source arrive while it is shown.
     */
    public abstract boolean isProgressive();

    /**
     * @param pageIndex index of the page in the publication.
     * @return the PDF file of the page, or null while the page has none.
     */
    protected abstract File getPageFile(int pageIndex);

    /**
     * Opens the PDF file of a page once, and keeps it open until {@link #close(PdfiumCore)}.
     *
     * @return the document of the page, or null while the page has no file.
     * @throws IllegalStateException when the file cannot be opened as a PDF.
     */
    public synchronized PdfDocument openPageFile(PdfiumCore pdfiumCore, int pageIndex) {
        PdfDocument document = this.openedDocuments.get(pageIndex);
        File file = getPageFile(pageIndex);
        if (document == null && file != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                document = pdfiumCore.newDocument(fd);
            } catch (IOException e) {
                closeQuietly(fd);
                throw new IllegalStateException("Cannot open the PDF file " + file, e);
            }
            this.openedDocuments.put(pageIndex, document);
        }
        return document;
    }

    /**
     * @return the size of the page in pixels, as pdfium gives it, or a zero size while the page
     * has no file that can be opened.
     */
    public Size getPageSize(PdfiumCore pdfiumCore, int pageIndex) {
        try {
            PdfDocument document = openPageFile(pdfiumCore, pageIndex);
            if (document != null) {
                return pdfiumCore.getPageSize(document, getPageIndex(pageIndex));
            }
        } catch (IllegalStateException e) {
            // the page error is reported when the page renders
        }
        return new Size(0, 0);
    }

    /**
     * Closes every document that this source opened.
     */
    public synchronized void close(PdfiumCore pdfiumCore) {
        for (int i = 0; i < this.openedDocuments.size(); i++) {
            pdfiumCore.closeDocument(this.openedDocuments.valueAt(i));
        }
        this.openedDocuments.clear();
    }

    private static void closeQuietly(ParcelFileDescriptor fd) {
        try {
            if (fd != null) {
                fd.close();
            }
        } catch (IOException e) {
            // nothing more to free
        }
    }

    /**
     * Replaces the enrichments of a page.
     */
    public void updatePageEnrichments(int pageIndex, ArrayList<Enrichment> pageEnrichments) {
        synchronized (this.enrichments) {
            this.enrichments.put(pageIndex, pageEnrichments);
        }
    }

    /**
     * @return the enrichments of a page, possibly empty.
     */
    public ArrayList<Enrichment> getPageEnrichments(int pageIndex) {
        synchronized (this.enrichments) {
            ArrayList<Enrichment> pageEnrichments = this.enrichments.get(pageIndex);
            return pageEnrichments == null ? new ArrayList<Enrichment>() : pageEnrichments;
        }
    }
}
