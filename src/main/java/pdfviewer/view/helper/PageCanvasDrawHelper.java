package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import java.util.List;

import pdfviewer.listener.Callbacks;
import pdfviewer.model.Enrichment;
import pdfviewer.model.PageCanvasDrawResult;
import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Draws a page, its enrichments and its debug outlines on a canvas.
 */
public final class PageCanvasDrawHelper {

    private static final float DEBUG_DOT_RADIUS = 8f;

    private PageCanvasDrawHelper() {
    } // This class is not publicly instantiable

    /**
     * Draws the thumbnail over the page's rectangle on screen, the PDF cells over it (those of the
     * current grid last), then the page's enrichments.
     *
     * @param x the left of the page on the canvas.
     * @param y the top of the page on the canvas.
     * @return whether something was drawn, and whether every cell of the page's render range was.
     */
    public static PageCanvasDrawResult drawPageToCanvas(Canvas canvas, PdfPageDataHolder pageDataHolder, PagePart thumbnail, List<PagePart> cells, float x, float y, Callbacks callbacks) {
        SizeF pageSize = pageDataHolder.getZoomedPageSize();
        RenderRange renderRange = pageDataHolder.getRenderRange();
        boolean somethingWasDrawn = drawPart(canvas, thumbnail, x, y, pageSize);

        for (PagePart cell : cells) {
            if (cell.gridSize != renderRange.getGridSize()) {
                somethingWasDrawn |= drawPart(canvas, cell, x, y, pageSize);
            }
        }
        int nbRangeCellsDrawn = 0;
        for (PagePart cell : cells) {
            if (cell.gridSize == renderRange.getGridSize() && drawPart(canvas, cell, x, y, pageSize)) {
                somethingWasDrawn = true;
                if (renderRange.contains(cell.rowIndex, cell.colIndex)) {
                    nbRangeCellsDrawn++;
                }
            }
        }

        for (Enrichment enrichment : pageDataHolder.getEnrichments()) {
            enrichment.setCallbacks(callbacks);
            enrichment.drawToCanvas(canvas, x, y, pageSize);
        }

        return new PageCanvasDrawResult(somethingWasDrawn, renderRange.getNbCells() > 0 && nbRangeCellsDrawn >= renderRange.getNbCells());
    }

    /**
     * Outlines the visible area of a page and writes the page's index in it.
     */
    public static void drawVisibleAreaDebugOutlines(Canvas canvas, int pageIndex, RectF visibleArea) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(4);
        canvas.drawRect(visibleArea, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(40);
        canvas.drawText("page " + pageIndex, visibleArea.left + 20, visibleArea.top + 60, paint);
    }

    /**
     * Draws a dot at the position of each enrichment of the page.
     */
    public static void drawEnrichmentDebugPositionDots(Canvas canvas, PdfPageDataHolder pageDataHolder, float x, float y) {
        SizeF pageSize = pageDataHolder.getZoomedPageSize();
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        for (Enrichment enrichment : pageDataHolder.getEnrichments()) {
            canvas.drawCircle(enrichment.getPageDrawPositionX(x, pageSize), enrichment.getPageDrawPositionY(y, pageSize), DEBUG_DOT_RADIUS, paint);
        }
    }

    private static boolean drawPart(Canvas canvas, PagePart part, float x, float y, SizeF pageSize) {
        if (part == null) {
            return false;
        }
        Bitmap bitmap = part.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        part.drawToCanvas(canvas, x, y, pageSize);
        return true;
    }
}
