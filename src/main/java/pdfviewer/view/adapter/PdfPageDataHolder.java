package pdfviewer.view.adapter;

import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import java.util.List;

import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.model.Enrichment;
import pdfviewer.model.GridSize;
import pdfviewer.model.RenderRange;
import pdfviewer.source.DocumentSource;
import pdfviewer.util.MathUtils;

/**
 * The state of one page: its size on screen, and the zoom and visible area that its page view sets.
 */
public class PdfPageDataHolder {

    private final int pdfPageIndex;
    private final int partSize;
    private final int gridScaleDivider;
    private final DocumentSource documentSource;

    private SizeF screenAdjustedPageSize = new SizeF(0, 0);
    private float zoom = 1f;
    private final RectF viewRect = new RectF();
    private final RectF visibleArea = new RectF();
    private final RectF visibleAreaNormalized = new RectF(0, 0, 1, 1);

    public PdfPageDataHolder(int pdfPageIndex, int partSize, int gridScaleDivider, DocumentSource documentSource) {
        this.pdfPageIndex = pdfPageIndex;
        this.partSize = partSize;
        this.gridScaleDivider = gridScaleDivider;
        this.documentSource = documentSource;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    /**
     * Sets the size of the page on screen, unzoomed: the PDF page scaled to fit in the target size
     * keeping its ratio, or to fill the target width when {@code fitWidth}. A page whose PDF size
     * is not known yet takes the whole target size.
     */
    public synchronized void setPageSize(SizeF pdfPageSize, float targetWidth, float targetHeight, boolean fitWidth) {
        if (pdfPageSize == null || pdfPageSize.getWidth() <= 0 || pdfPageSize.getHeight() <= 0) {
            this.screenAdjustedPageSize = new SizeF(targetWidth, targetHeight);
            return;
        }
        float scale = targetWidth / pdfPageSize.getWidth();
        if (!fitWidth) {
            scale = Math.min(scale, targetHeight / pdfPageSize.getHeight());
        }
        this.screenAdjustedPageSize = new SizeF(pdfPageSize.getWidth() * scale, pdfPageSize.getHeight() * scale);
    }

    /**
     * @return the size of the page on screen, unzoomed.
     */
    public synchronized SizeF getScreenAdjustedPageSize() {
        return screenAdjustedPageSize;
    }

    /**
     * @return the size of the page on screen at the current zoom.
     */
    public synchronized SizeF getZoomedPageSize() {
        return new SizeF(screenAdjustedPageSize.getWidth() * zoom, screenAdjustedPageSize.getHeight() * zoom);
    }

    /**
     * Sets where the page stands in its view.
     *
     * @param zoom     the current zoom.
     * @param pageRect the page's rectangle in the view, at that zoom.
     * @param viewRect the view's rectangle.
     * @return whether the render range changed.
     */
    public synchronized boolean setVisibleArea(float zoom, RectF pageRect, RectF viewRect) {
        RenderRange formerRange = getRenderRange();
        this.zoom = zoom;
        this.viewRect.set(viewRect);
        this.visibleArea.set(MathUtils.getIntersectionArea(pageRect, viewRect));
        this.visibleAreaNormalized.set(this.visibleArea);
        MathUtils.normalizeRectF(this.visibleAreaNormalized, pageRect);
        return !formerRange.equals(getRenderRange());
    }

    /**
     * @return the visible part of the page, in the coordinates of its view.
     */
    public synchronized RectF getVisibleArea() {
        return new RectF(visibleArea);
    }

    /**
     * @return the visible part of the page, as fractions of the page.
     */
    public synchronized RectF getVisibleAreaNormalized() {
        return new RectF(visibleAreaNormalized);
    }

    /**
     * @return the share of the page that is visible, in percent.
     */
    public synchronized float getVisibleAreaPercentage() {
        return visibleAreaNormalized.width() * visibleAreaNormalized.height() * 100f;
    }

    /**
     * @return the share of the view that the page fills, in percent.
     */
    public synchronized float getViewContainsPagePercentage() {
        float viewArea = viewRect.width() * viewRect.height();
        return viewArea <= 0 ? 0 : visibleArea.width() * visibleArea.height() * 100f / viewArea;
    }

    public VisibleAreaChangedEvent.VisiblePart getVisiblePart() {
        return new VisibleAreaChangedEvent.VisiblePart(this);
    }

    /**
     * @return the grid of the page at the current zoom: cells of {@code partSize} pixels, each
     * rendered for {@code partSize * gridScaleDivider} pixels of the page on screen.
     */
    public synchronized GridSize getGridSize() {
        float cellScreenSize = partSize * gridScaleDivider;
        return new GridSize(
                Math.max(1, (int) Math.ceil(screenAdjustedPageSize.getWidth() * zoom / cellScreenSize)),
                Math.max(1, (int) Math.ceil(screenAdjustedPageSize.getHeight() * zoom / cellScreenSize)));
    }

    public int getTotalNbCellsInGrid() {
        return getGridSize().getTotalNbCells();
    }

    /**
     * @return the cells of the current grid that the visible part of the page touches.
     */
    public synchronized RenderRange getRenderRange() {
        GridSize grid = getGridSize();
        RectF visible = visibleAreaNormalized;
        return new RenderRange(
                pdfPageIndex,
                grid,
                (int) Math.floor(visible.left * grid.getNbCols()),
                (int) Math.floor(visible.top * grid.getNbRows()),
                Math.min(grid.getNbCols() - 1, (int) Math.ceil(visible.right * grid.getNbCols()) - 1),
                Math.min(grid.getNbRows() - 1, (int) Math.ceil(visible.bottom * grid.getNbRows()) - 1));
    }

    /**
     * @return the enrichments of the page.
     */
    public List<Enrichment> getEnrichments() {
        return documentSource.getPageEnrichments(pdfPageIndex);
    }
}
