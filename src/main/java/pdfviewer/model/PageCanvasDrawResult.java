/*
 * Immutable flags from a page draw: whether anything was drawn, and whether every available cell
 * was.
 */
package pdfviewer.model;

/**
 * Return type for canvas draw operations.
 */
public class PageCanvasDrawResult {

    public final boolean somethingWasDrawn;
    public final boolean allAvailableCellsWereDrawn;

    public PageCanvasDrawResult(boolean somethingWasDrawn, boolean allAvailableCellsWereDrawn) {
        this.somethingWasDrawn = somethingWasDrawn;
        this.allAvailableCellsWereDrawn = allAvailableCellsWereDrawn;
    }

}
