package pdfviewer.source;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.model.Enrichment;

/**
 * A publication still downloading: the PDF file of each page arrives through
 * {@link #onPageAvailable(int, File)}. Its pages have no preview images.
 */
public class ProgressiveDocumentSource extends DynamicDocumentSource {

    private final SparseArray<File> pdfFiles = new SparseArray<>();

    public ProgressiveDocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pageCount, pageIds, enrichments);
    }

    @Override
    public boolean isProgressive() {
        return true;
    }

    @Override
    protected synchronized File getPageFile(int pageIndex) {
        return this.pdfFiles.get(pageIndex);
    }

    /**
     * @return whether the PDF file of the page has arrived.
     */
    public boolean containsPage(int pageIndex) {
        return getPageFile(pageIndex) != null;
    }

    /**
     * Keeps the PDF file of a page that has arrived, and tells each observer.
     */
    public void onPageAvailable(int pageIndex, File pdfFile) {
        synchronized (this) {
            this.pdfFiles.put(pageIndex, pdfFile);
        }
        for (DynamicDocumentObserver observer : getObservers()) {
            observer.onPageSourceBecameAvailable(pageIndex);
        }
    }
}
