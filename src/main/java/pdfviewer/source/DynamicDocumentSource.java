package pdfviewer.source;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pdfviewer.model.Enrichment;

/**
 * A {@link DocumentSource} whose pages arrive while it is shown.
 */
public abstract class DynamicDocumentSource extends DocumentSource {

    private final List<DynamicDocumentObserver> observers = new CopyOnWriteArrayList<>();

    protected DynamicDocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pageCount, pageIds, enrichments);
    }

    /**
     * Tells the observer about each page that arrives from now on.
     */
    public void observe(DynamicDocumentObserver observer) {
        this.observers.add(observer);
    }

    /**
     * Stops telling the observer about arriving pages.
     */
    public void stopObserving(DynamicDocumentObserver observer) {
        this.observers.remove(observer);
    }

    protected List<DynamicDocumentObserver> getObservers() {
        return this.observers;
    }
}
