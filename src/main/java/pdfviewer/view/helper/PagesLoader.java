package pdfviewer.view.helper;

import android.content.Context;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pdfviewer.exception.PageRenderingException;
import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;
import pdfviewer.source.DocumentSource;
import pdfviewer.source.DynamicDocumentObserver;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Loader to load pages and cache them in memory, rendering the bitmaps as specified by the
 * {@link PdfViewerSettings} associated with the document.
 */
public final class PagesLoader {

    /**
     * Callbacks about rendered parts, render errors, out-of-memory and cache sizes after a render
     * arrive on the executor's single worker thread. onRequestToSetPageSizeFor runs on the thread
     * that calls loadPages.
     */
    public interface PagesLoaderListener {
        void onThumbnailCacheSizeChanged(int size);

        void onPdfCellCacheSizeChanged(int size);

        void onNewPageSourceAvailable(int pageIndex, boolean isFullSize);

        void onPagePartLoaded(PagePart part);

        void onPagePartLoadError(int page, Throwable error);

        void onRequestToSetPageSizeFor(PdfPageDataHolder pageDataHolder);

        void onOutOfMemoryError(int thumbnailCacheSize, int pdfCellCacheSize);

    }


    private final CacheManager cacheManager;
    private final PagesLoaderListener listener;
    private final RenderingExecutor renderingExecutor;
    private PdfFile pdfFile;
    private PdfViewerSettings pdfSettings;
    RenderingExecutor.RenderingExecutorListener renderingExecutorListener = new RenderingExecutor.RenderingExecutorListener() {
        @Override
        public void onBitmapRendered(PagePart part) {
            // Runs on the render worker thread. Thumbnails and cells go to separate caches, and
            // the part is cached before the listener hears of it, so a lookup made from
            // onPagePartLoaded finds it.
            if (part.thumbnail) {
                cacheThumbnail(part);
            } else {
                cachePart(part);
            }
            listener.onPagePartLoaded(part);
        }

        @Override
        public void onPageError(PageRenderingException ex) {
            listener.onPagePartLoadError(ex.getPage(), ex.getCause());
        }

        @Override
        public void onOutOfMemory() {
            // The sizes passed are the current cache counts; the part that ran out of memory was
            // not cached.
            listener.onOutOfMemoryError(cacheManager.getThumbCacheSize(), cacheManager.getPdfCellsCacheSize());
        }
    };
    /**
     * Observer which we register concerning any document updates that must load the pages again.
     */
    DynamicDocumentObserver dynamicDocumentObserver = new DynamicDocumentObserver() {

        @Override
        public void onPageSourceBecameAvailable(int pageIndex) {
            // True means the full page source can now be rendered.
            listener.onNewPageSourceAvailable(pageIndex, true);
        }

        @Override
        public void onPageThumbnailBecameAvailable(int pageIndex) {
            // False means only a thumbnail source is available so far.
            listener.onNewPageSourceAvailable(pageIndex, false);
        }
    };

    /**
     * Field initializers run before this body, so the observer and executor listener passed below
     * are already non-null. The bitmap config is fixed here; updatePdfSettings does not change it.
     */
    public PagesLoader(Context context, DocumentSource docSource, PdfViewerSettings pdfViewerSettings, PagesLoaderListener pagesLoaderListener) {
        pdfFile = new PdfFile(new PdfiumCore(context), docSource, dynamicDocumentObserver, pdfViewerSettings.bitmapConfig);
        listener = pagesLoaderListener;
        pdfSettings = pdfViewerSettings;
        cacheManager = new CacheManager();
        renderingExecutor = new RenderingExecutor(pdfFile, pdfViewerSettings, renderingExecutorListener);
    }

    /**
     * Part size and thumbnail quality are read when work is queued, so tasks already queued keep
     * the sizes they were given.
     */
    public void updatePdfSettings(PdfViewerSettings pdfSettings) {
        this.pdfSettings = pdfSettings;
        renderingExecutor.updatePdfSettings(pdfSettings);
    }

    /**
     * After recycle pdfFile is null, and these report a 0x0 size and zero pages.
     */
    public SizeF getPageSize(int pageIndex) {
        if (pdfFile != null) {
            return pdfFile.getPageSize(pageIndex);
        }
        return new SizeF(0, 0);
    }

    public int getPageCount() {
        return pdfFile != null ? pdfFile.getPagesCount() : 0;
    }

    public void removePageParts(int pageIndex) {
        cacheManager.removePageParts(pageIndex);
    }

    public void removeThumbnail(int pageIndex) {
        cacheManager.removeThumbnail(pageIndex);
    }

    public ArrayList<PagePart> getPageParts(int pageIndex) {
        return cacheManager.getPageParts(pageIndex);
    }

    public PagePart getThumbnail(int pageIndex) {
        return cacheManager.getThumbnail(pageIndex);
    }

    public PagePart getPagePart(int pageIndex) {
        return cacheManager.getThumbnail(pageIndex);
    }

    public void cacheThumbnail(PagePart pagePart) {
        int thumbnailCacheCount = cacheManager.cacheThumbnail(pagePart);
        listener.onThumbnailCacheSizeChanged(thumbnailCacheCount);
    }

    public void cachePart(PagePart pagePart) {
        int cachedPartsCount = cacheManager.cachePart(pagePart);
        listener.onPdfCellCacheSizeChanged(cachedPartsCount);
    }

    /**
     * Drops only queued cell tasks; queued thumbnails and the task being rendered still complete.
     */
    public void clearRenderingExecutor() {
        renderingExecutor.clear(false);
    }

    public void clipPageCache(int first, int last) {
        cacheManager.clipActiveCacheTo(first, last);
    }

    public void clipThumbnailCache(int first, int last) {
        cacheManager.clipThumbnailTo(first, last);
    }

    public void clipPageZoomCache(int pageIdx, int gridSize, boolean wrapContent) {
        cacheManager.clipPageCacheToZoom(pageIdx, gridSize, wrapContent);
    }

    public void clipPageToRenderRangeCache(int pageIdx, RenderRange newCacheRange) {
        cacheManager.clipPdfCellCacheToRenderRange(pageIdx, newCacheRange);
    }

    /**
     * All cells go; only thumbnails are kept, clipped to the visible page range.
     */
    public void clipCachesToOnlyKeepThumbsFor(int firstVisPage, int lastVisPage) {
        cacheManager.clearPdfCellCache();
        clipThumbnailCache(firstVisPage, lastVisPage);
    }

    /**
     * Called to flush the page cache and drop all pending rendering tasks
     */
    public void flushCache() {
        // Queued tasks are dropped before the cached bitmaps are recycled; a task already
        // rendering still finishes and reports its part.
        renderingExecutor.clear(true);
        cacheManager.recycle();
    }

    public void recycle() {
        // Order is caches, then the worker thread, then the native document. Nulling pdfFile turns
        // the size getters and loadThumbnail into fallbacks and no-ops.
        flushCache();
        renderingExecutor.dispose();
        if (pdfFile != null) {
            pdfFile.dispose();
            pdfFile = null;
        }
    }

    /**
     * Renders the given {@link PdfPageDataHolder} list into bitmap(s)
     *
     * @param prioritizedPages pages for which only the thumbnail is loaded, unless already handled as visible or extra page
     * @param visiblePages     the currently visible pages, rendered first
     * @param extraPages       the extra pages to render after the visible pages
     */
    public void loadPages(List<PdfPageDataHolder> prioritizedPages, List<PdfPageDataHolder> visiblePages, List<PdfPageDataHolder> extraPages) {

        // Page indexes already queued in this call. A page named in several lists is loaded once,
        // with the first list's treatment. visiblePages and prioritizedPages must be non-null;
        // extraPages may be null.
        Set<Integer> pagesHandled = new HashSet<>();

        // Every task carries the clock time when it is queued, so visible pages go ahead of extra
        // pages, and both go ahead of prioritized thumbnails, except for ties within one
        // millisecond.
        for (PdfPageDataHolder activePageDataHolder : visiblePages) {
            loadPageData(activePageDataHolder);
            pagesHandled.add(activePageDataHolder.getPdfPageIndex());
        }

        // extra pages will only be loaded if not in the visible pages range
        if (extraPages != null) {
            for (PdfPageDataHolder extraPage : extraPages) {
                if (!pagesHandled.contains(extraPage.getPdfPageIndex())) {
                    loadPageData(extraPage);
                    pagesHandled.add(extraPage.getPdfPageIndex());
                }
            }
        }

        // Pages loaded above are skipped, so prioritized pages only ever get a thumbnail here.
        for (PdfPageDataHolder prioritizedPage : prioritizedPages) {
            if (!pagesHandled.contains(prioritizedPage.getPdfPageIndex())) {
                listener.onRequestToSetPageSizeFor(prioritizedPage);
                loadThumbnail(prioritizedPage.getPdfPageIndex(), prioritizedPage.getScreenAdjustedPageSize());
            }
        }
    }

    private void loadPageData(PdfPageDataHolder pageData) {
        // The listener is asked first so that any size it sets on the holder is in place before
        // the screen size and render range are read. The thumbnail is queued before the cells, so
        // it gets the smaller timestamp and shows first.
        listener.onRequestToSetPageSizeFor(pageData);
        loadThumbnail(pageData.getPdfPageIndex(), pageData.getScreenAdjustedPageSize());
        loadPage(pageData);
    }

    /**
     * Load the cells of the page's render range asynchronously which will cause listener.[onPagePartLoaded] to be called.
     * Each pass renders the top row from left to right and then the left column below it.
     **/
    private void loadPage(PdfPageDataHolder pageData) {

        RenderRange renderRange = pageData.getRenderRange();
        int leftColIdx = renderRange.getLeftRenderColumnIndex();
        int topRowIdx = renderRange.getTopRenderRowIndex();
        int rightColIdx = renderRange.getRightRenderColumnIndex();
        int bottomRowIdx = renderRange.getBottomRenderRowIndex();
        int renderOrder = 1;

        // Each pass peels an L off the range: the top row, then the left column under it. Top then
        // moves down one and left moves right one. For rows 0-1 and cols 0-1, pass one queues
        // (0,0),(0,1),(1,0) and pass two queues (1,1), with renderOrder 1 to 4. The loop stops
        // when rows or columns run out, so an empty range queues nothing.
        for (; topRowIdx <= bottomRowIdx && leftColIdx <= rightColIdx; leftColIdx++) {

            // render the top row from left to right
            for (int colIdx = leftColIdx; colIdx <= rightColIdx; colIdx++) {
                loadCell(renderRange, topRowIdx, colIdx, renderOrder);
                renderOrder++;
            }

            // make room for the top row we've just rendered
            topRowIdx++;

            // render the left-most column from top to bottom, below the row we've just rendered
            for (int rowIdx = topRowIdx; rowIdx <= bottomRowIdx; rowIdx++) {
                loadCell(renderRange, rowIdx, leftColIdx, renderOrder);
                renderOrder++;
            }
        }
    }

    private void loadCell(RenderRange renderRange, int rowIdx, int colIdx, int renderOrder) {

        float width = renderRange.getNormalizedCellWidth();
        float height = renderRange.getNormalizedCellHeight();

        // The cell rect is in normalized page coordinates from 0 to 1. With a cell size of 0.25,
        // row 1 and col 2 give (0.5, 0.25, 0.75, 0.5).
        float offsetX = colIdx * width;
        float offsetY = rowIdx * height;

        RectF cellRect = new RectF(offsetX, offsetY, offsetX + width, offsetY + height);

        // Cached cells are not requested again. The executor separately drops duplicates of queued
        // or running tasks.
        if (!cacheManager.containsPagePart(renderRange.getPageIndex(), cellRect)) {

            // Adding renderOrder to the clock keeps this page's cells in the order computed above.
            // Because renderOrder starts at 1, a thumbnail queued in the same millisecond still
            // goes first. Every cell is partSize pixels square.
            renderingExecutor.addPdfCellRenderingTask(
                    renderRange.getPageIndex(),
                    pdfSettings.partSize,
                    pdfSettings.partSize,
                    cellRect,
                    renderRange.getGridSize(),
                    rowIdx,
                    colIdx,
                    renderOrder + System.currentTimeMillis());

        }
    }

    /**
     * Load the thumbnail asynchronously which will cause listener.[onPagePartLoaded] to be called.
     * If a thumbnail of the page is already cached, no render task will happen.
     */
    private void loadThumbnail(int pageIndex, SizeF pageScreenSize) {
        if (pdfFile != null) {

            // The thumbnail pixel size is the on-screen page size times thumbQuality, e.g.
            // 1080x1400 at 0.3 gives 324x420. A side that rounds to 0 is later reported as a page
            // error.
            float width = pageScreenSize.getWidth() * pdfSettings.thumbQuality;
            float height = pageScreenSize.getHeight() * pdfSettings.thumbQuality;
            if (!cacheManager.containsThumbnail(pageIndex)) {
                renderingExecutor.addThumbnailRenderingTask(pageIndex, width, height, System.currentTimeMillis());
            }
        }

    }

}
