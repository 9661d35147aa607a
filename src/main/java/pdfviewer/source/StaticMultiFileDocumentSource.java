/*
 * Serves pages from two index-keyed maps given up front: a page file or preview image is a plain
 * lookup, null for an index with no entry.
 */
package pdfviewer.source;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.model.Enrichment;

/**
 * A downloaded publication: every page has its PDF file and its preview image.
 */
public class StaticMultiFileDocumentSource extends DocumentSource {

    private final SparseArray<File> pdfFiles;
    private final SparseArray<File> previewImages;

    public StaticMultiFileDocumentSource(int pageCount, SparseArray<File> pdfFiles, SparseArray<File> previewImages, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pageCount, pageIds, enrichments);
        this.pdfFiles = pdfFiles;
        this.previewImages = previewImages;
    }

    @Override
    public boolean isProgressive() {
        return false;
    }

    @Override
    protected File getPageFile(int pageIndex) {
        // openPageFile in DocumentSource opens the file found here, and returns null for a page
        // with no entry and nothing already opened.
        return this.pdfFiles.get(pageIndex);
    }

    @Override
    public File getPagePreviewFile(int pageIndex) {
        return this.previewImages.get(pageIndex);
    }
}
