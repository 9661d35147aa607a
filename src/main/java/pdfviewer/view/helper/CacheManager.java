package pdfviewer.view.helper;

import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;

/**
 * Keeps, per page, one thumbnail and the rendered PDF cells. Every part that it drops is recycled.
 * Parts are cached from the rendering thread while the UI thread reads them.
 */
public final class CacheManager {

    private static final float EPSILON = 0.0001f;

    private final SparseArray<PagePart> thumbnails = new SparseArray<>();
    private final SparseArray<ArrayList<PagePart>> pdfCells = new SparseArray<>();

    /**
     * Caches the thumbnail of a page, in place of the former one.
     *
     * @return the number of cached thumbnails.
     */
    public synchronized int cacheThumbnail(PagePart part) {
        PagePart former = this.thumbnails.get(part.page);
        if (former != null && former != part) {
            former.recycle();
        }
        this.thumbnails.put(part.page, part);
        return this.thumbnails.size();
    }

    /**
     * Caches a PDF cell, in place of a former one with the same bounds.
     *
     * @return the number of cached cells.
     */
    public synchronized int cachePart(PagePart part) {
        ArrayList<PagePart> parts = this.pdfCells.get(part.page);
        if (parts == null) {
            parts = new ArrayList<>();
            this.pdfCells.put(part.page, parts);
        }
        int formerIndex = parts.indexOf(part);
        if (formerIndex >= 0) {
            parts.remove(formerIndex).recycle();
        }
        parts.add(part);
        return getPdfCellsCacheSize();
    }

    public synchronized PagePart getThumbnail(int page) {
        return this.thumbnails.get(page);
    }

    /**
     * @return a copy of the list of the cached cells of the page.
     */
    public synchronized ArrayList<PagePart> getPageParts(int page) {
        ArrayList<PagePart> parts = this.pdfCells.get(page);
        return parts == null ? new ArrayList<PagePart>() : new ArrayList<>(parts);
    }

    public synchronized boolean containsThumbnail(int page) {
        return this.thumbnails.get(page) != null;
    }

    /**
     * @return whether a cell of the page with these bounds is cached.
     */
    public synchronized boolean containsPagePart(int page, RectF bounds) {
        ArrayList<PagePart> parts = this.pdfCells.get(page);
        // PagePart.equals compares the page and the bounds
        return parts != null && parts.contains(new PagePart(page, null, bounds, false, 0, 0, 0));
    }

    public synchronized void removeThumbnail(int page) {
        PagePart thumbnail = this.thumbnails.get(page);
        if (thumbnail != null) {
            thumbnail.recycle();
            this.thumbnails.remove(page);
        }
    }

    public synchronized void removePageParts(int page) {
        ArrayList<PagePart> parts = this.pdfCells.get(page);
        if (parts != null) {
            recycle(parts);
            this.pdfCells.remove(page);
        }
    }

    public synchronized int getThumbCacheSize() {
        return this.thumbnails.size();
    }

    public synchronized int getPdfCellsCacheSize() {
        int size = 0;
        for (int i = 0; i < this.pdfCells.size(); i++) {
            size += this.pdfCells.valueAt(i).size();
        }
        return size;
    }

    /**
     * Drops the cells of the pages outside first..last.
     */
    public synchronized void clipActiveCacheTo(int first, int last) {
        for (int i = this.pdfCells.size() - 1; i >= 0; i--) {
            int page = this.pdfCells.keyAt(i);
            if (page < first || page > last) {
                removePageParts(page);
            }
        }
    }

    /**
     * Drops the thumbnails of the pages outside first..last.
     */
    public synchronized void clipThumbnailTo(int first, int last) {
        for (int i = this.thumbnails.size() - 1; i >= 0; i--) {
            int page = this.thumbnails.keyAt(i);
            if (page < first || page > last) {
                removeThumbnail(page);
            }
        }
    }

    /**
     * Drops the cells of the page that belong to other grids than the one of {@code gridSize} cells:
     * all of them when {@code wrapContent}, else only those that the cells of that grid already cover.
     */
    public synchronized void clipPageCacheToZoom(int page, int gridSize, boolean wrapContent) {
        ArrayList<PagePart> parts = this.pdfCells.get(page);
        if (parts == null) {
            return;
        }
        List<PagePart> currentGridParts = new ArrayList<>();
        for (PagePart part : parts) {
            if (part.gridSize == gridSize) {
                currentGridParts.add(part);
            }
        }
        Iterator<PagePart> it = parts.iterator();
        while (it.hasNext()) {
            PagePart part = it.next();
            if (part.gridSize != gridSize && (wrapContent || isCovered(part.pageRelativeBounds, currentGridParts))) {
                part.recycle();
                it.remove();
            }
        }
    }

    /**
     * Drops the cells of the page that lie outside the range.
     */
    public synchronized void clipPdfCellCacheToRenderRange(int page, RenderRange range) {
        ArrayList<PagePart> parts = this.pdfCells.get(page);
        if (parts == null) {
            return;
        }
        RectF rangeBounds = new RectF(
                range.getLeftRenderColumnIndex() * range.getNormalizedCellWidth(),
                range.getTopRenderRowIndex() * range.getNormalizedCellHeight(),
                (range.getRightRenderColumnIndex() + 1) * range.getNormalizedCellWidth(),
                (range.getBottomRenderRowIndex() + 1) * range.getNormalizedCellHeight());
        Iterator<PagePart> it = parts.iterator();
        while (it.hasNext()) {
            PagePart part = it.next();
            if (!part.intersects(rangeBounds)) {
                part.recycle();
                it.remove();
            }
        }
    }

    public synchronized void clearPdfCellCache() {
        for (int i = 0; i < this.pdfCells.size(); i++) {
            recycle(this.pdfCells.valueAt(i));
        }
        this.pdfCells.clear();
    }

    /**
     * Empties both caches.
     */
    public synchronized void recycle() {
        clearPdfCellCache();
        for (int i = 0; i < this.thumbnails.size(); i++) {
            this.thumbnails.valueAt(i).recycle();
        }
        this.thumbnails.clear();
    }

    private static void recycle(List<PagePart> parts) {
        for (PagePart part : parts) {
            part.recycle();
        }
    }

    /**
     * @return whether cells of one grid cover every point of the bounds.
     */
    private static boolean isCovered(RectF bounds, List<PagePart> gridParts) {
        if (gridParts.isEmpty()) {
            return false;
        }
        float cellWidth = gridParts.get(0).pageRelativeBounds.width();
        float cellHeight = gridParts.get(0).pageRelativeBounds.height();
        int firstCol = (int) Math.floor(bounds.left / cellWidth + EPSILON);
        int lastCol = (int) Math.ceil(bounds.right / cellWidth - EPSILON) - 1;
        int firstRow = (int) Math.floor(bounds.top / cellHeight + EPSILON);
        int lastRow = (int) Math.ceil(bounds.bottom / cellHeight - EPSILON) - 1;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                if (!containsCell(gridParts, row, col)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean containsCell(List<PagePart> parts, int row, int col) {
        for (PagePart part : parts) {
            if (part.rowIndex == row && part.colIndex == col) {
                return true;
            }
        }
        return false;
    }
}
