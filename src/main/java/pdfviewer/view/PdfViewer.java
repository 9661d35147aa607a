/*
 * A FrameLayout that hosts a PublicationSwiper view for paging through a PDF publication, with a
 * MemoryDebugView overlay on top of it. load() posts the creation of a PagesLoader for the
 * DocumentSource, then hands the source to the swiper. Swiper events (tap, visible area, render
 * range, swipe state, draw) are routed through publicationSwiperListener: they clip the loader's
 * caches around the pages in view, request loads, and draw thumbnails and page parts. The loader
 * reports back through pagesLoaderListener, whose UI work is posted to the view's thread. Settings
 * are rebuilt through their builder on every change and then pushed to both helpers.
 */
package pdfviewer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.listener.Callbacks;
import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.model.PageCanvasDrawResult;
import pdfviewer.model.PagePart;
import pdfviewer.source.DocumentSource;
import pdfviewer.swiper.PublicationSwiper;
import pdfviewer.swiper.PublicationSwiperListener;
import pdfviewer.util.ActionDebouncer;
import pdfviewer.util.DeviceUtils;
import pdfviewer.util.FileUtils;
import pdfviewer.view.adapter.PdfPageDataHolder;
import pdfviewer.view.helper.PageCanvasDrawHelper;
import pdfviewer.view.helper.PagesLoader;

public final class PdfViewer<TInterstitialsProvider extends InterstitialsProvider> extends FrameLayout {
    private static final String TAG = PdfViewer.class.getSimpleName();

    /**
     * Starts with builder defaults. Field initializers run before the constructor bodies, so the
     * debouncer built in each constructor always reads these default timings; later setter calls
     * do not change it.
     */
    private PdfViewerSettings pdfSettings = new PdfViewerSettings.Builder().build();

    /**
     * Created in init(), so it stays null when the view runs in edit mode.
     */
    public Callbacks callbacks;

    private final MemoryDebugView _memoryDebugView;
    private TInterstitialsProvider interstitialsProvider;
    private PagesLoader pagesLoader;
    private PublicationSwiper publicationSwiper;
    /**
     * Built once per instance from the default area-in-view debounce and dead-man timings, and
     * never rebuilt when settings change.
     */
    private final ActionDebouncer percentageInViewCallbackDebouncer;

    /**
     * Assigned only inside the runnable that load() posts, so getPageId returns null until that
     * runnable has run.
     */
    private DocumentSource currentSource;

    /**
     * Bridges swiper events to the PagesLoader and Callbacks; every handler except the tap and
     * area ones dereferences pagesLoader, which load() creates.
     */
    private final PublicationSwiperListener publicationSwiperListener = new PublicationSwiperListener() {
        @Override
        public void onPdfPageTapped(int pageIndex, PointF pdfCoordinates) {
            callbacks.callOnPageTap(pageIndex, pdfCoordinates);
        }

        @Override
        public void onAreaInViewChanged(List<PdfPageDataHolder> holders) {
            debounceVisibleAreaEvent(holders);
        }

        @Override
        public void onVisiblePageRenderRangeChanged(PdfPageDataHolder mainPage) {
            // Trims the cache for the main page: either down to the cells in its render range, or
            // by its total grid cell count with the flag set to false.
            if (pdfSettings.shouldOnlyKeepVisiblePdfCellsInCache) {
                pagesLoader.clipPageToRenderRangeCache(mainPage.getPdfPageIndex(), mainPage.getRenderRange());
            } else {
                pagesLoader.clipPageZoomCache(mainPage.getPdfPageIndex(), mainPage.getTotalNbCellsInGrid(), false);
            }

            updateMemoryDebugView();

            // A mutable single-element list, passed as both the pages to consider and the visible
            // pages. Null for the third argument means no neighbour pages get cells rendered.
            List<PdfPageDataHolder> holders = new ArrayList<>(Collections.singleton(mainPage));
            pagesLoader.loadPages(holders, holders, null);
        }

        @Override
        public void onSwiperStateChanged(List<PdfPageDataHolder> loadedPages, List<PdfPageDataHolder> pagesToLoadAroundViewport) {
            // Reports the new visible page indices before any cache work, so listeners see the
            // change even if loading later fails.
            callOnVisiblePagesChanged(loadedPages);

            // Clear the thread referencing/using the rendering executor.
            pagesLoader.clearRenderingExecutor();

            // Clean up extra cached thumbs/pdf parts outside the pages being considered.
            List<PdfPageDataHolder> pagesToConsiderForPerforming = new ArrayList<>(loadedPages);
            // The union of visible and neighbouring pages sets the range of pages whose caches
            // survive.
            pagesToConsiderForPerforming.addAll(pagesToLoadAroundViewport);

            // Since swiping is shifting to a new page, clean the caches/views with a certain range.
            int minIndex = getLeftMostPageIndex(pagesToConsiderForPerforming);
            // Example: loaded pages 4 and 5 plus neighbours 3 and 6 give min 3 and max 6, so the
            // page and thumbnail caches are clipped to pages 3 through 6. Both values are -1 when
            // the list is empty or holds only nulls, and then clipping is skipped.
            int maxIndex = getRightMostPageIndex(pagesToConsiderForPerforming);
            if (minIndex >= 0 && maxIndex >= 0) {
                pagesLoader.clipPageCache(minIndex, maxIndex);
                pagesLoader.clipThumbnailCache(minIndex, maxIndex);
            }

            // Clip the zoom cache for the visible pages.
            for (PdfPageDataHolder loadedPage : loadedPages) {
                // Visible pages follow the same render-range-or-zoom choice as
                // onVisiblePageRenderRangeChanged.
                if (pdfSettings.shouldOnlyKeepVisiblePdfCellsInCache) {
                    pagesLoader.clipPageToRenderRangeCache(loadedPage.getPdfPageIndex(), loadedPage.getRenderRange());
                } else {
                    pagesLoader.clipPageZoomCache(loadedPage.getPdfPageIndex(), loadedPage.getTotalNbCellsInGrid(), false);
                }
            }

            // Clip the zoom cache for the neighbouring invisible pages.
            for (PdfPageDataHolder pageToLoadAroundViewport : pagesToLoadAroundViewport) {
                // Neighbour pages always use the zoom clip with the flag set to true, whatever
                // shouldOnlyKeepVisiblePdfCellsInCache says.
                pagesLoader.clipPageZoomCache(pageToLoadAroundViewport.getPdfPageIndex(), pageToLoadAroundViewport.getTotalNbCellsInGrid(), true);
            }

            updateMemoryDebugView();

            // Neighbouring pages get rendered cells only when the settings ask for it; otherwise
            // only the visible pages receive cells.
            pagesLoader.loadPages(pagesToConsiderForPerforming, loadedPages, pdfSettings.shouldRenderPdfCellsForNeighbouringInvisiblePages ? pagesToLoadAroundViewport : null);
        }

        @Override
        public boolean onDraw(Canvas canvas, PdfPageDataHolder pageToDraw, float localTranslationX, float localTranslationY) {
            int pageIndex = pageToDraw.getPdfPageIndex();

            // Draws the cached thumbnail and whatever page parts are cached so far; the result
            // tells whether anything was painted and whether every available cell made it.
            PageCanvasDrawResult drawResult = PageCanvasDrawHelper.drawPageToCanvas(
                    canvas,
                    pageToDraw,
                    pagesLoader.getThumbnail(pageIndex),
                    pagesLoader.getPageParts(pageIndex),
                    localTranslationX,
                    localTranslationY,
                    callbacks
            );

            if (pdfSettings.showDebugOutlines) {
                PageCanvasDrawHelper.drawVisibleAreaDebugOutlines(canvas, pageIndex, pageToDraw.getVisibleArea());
                PageCanvasDrawHelper.drawEnrichmentDebugPositionDots(
                        canvas,
                        pageToDraw,
                        localTranslationX,
                        localTranslationY
                );
            }

            // Once a page has been painted with every available cell, its zoom cache is clipped
            // with the flag set to true.
            if (drawResult.allAvailableCellsWereDrawn && drawResult.somethingWasDrawn) {
                pagesLoader.clipPageZoomCache(pageToDraw.getPdfPageIndex(), pageToDraw.getTotalNbCellsInGrid(), true);
            }

            // Tells the swiper whether this page produced any pixels in this pass.
            return drawResult.somethingWasDrawn;
        }
    };

    /**
     * The three constructors differ only in the super call; each builds the debug view and
     * debouncer before init(), which adds the debug view as a child.
     */
    public PdfViewer(Context context) {
        super(context);
        this._memoryDebugView = new MemoryDebugView(context);

        this.percentageInViewCallbackDebouncer =
                new ActionDebouncer(
                        pdfSettings.areaInViewDebounceTimeMillis,
                        pdfSettings.areaInViewDeadManTimeMillis,
                        "percentageInViewDebounce");

        init(context);
    }

    public PdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._memoryDebugView = new MemoryDebugView(context);

        this.percentageInViewCallbackDebouncer =
                new ActionDebouncer(
                        pdfSettings.areaInViewDebounceTimeMillis,
                        pdfSettings.areaInViewDeadManTimeMillis,
                        "percentageInViewDebounce");

        init(context);
    }

    public PdfViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._memoryDebugView = new MemoryDebugView(context);

        this.percentageInViewCallbackDebouncer =
                new ActionDebouncer(
                        pdfSettings.areaInViewDebounceTimeMillis,
                        pdfSettings.areaInViewDeadManTimeMillis,
                        "percentageInViewDebounce");

        init(context);
    }

    /**
     * In edit mode this returns before callbacks and publicationSwiper exist, which is why the
     * lifecycle overrides below also check isInEditMode.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        callbacks = new Callbacks();
        publicationSwiper = new PublicationSwiper(
                context,
                pdfSettings,
                publicationSwiperListener);

        // The swiper is added before the debug view, so FrameLayout draws the debug view above it.
        this.addView(publicationSwiper.getSwiperView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(_memoryDebugView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _memoryDebugView.setIsVisible(pdfSettings.showDebugOutlines);
    }

    /**
     * A page requested through jumpTo before the swiper is initialized; load() jumps to it once
     * the publication is set. It is never reset afterwards.
     */
    private int initialPageIndex = 0;

    private void updateMemoryDebugView() {
        if (pdfSettings.showDebugOutlines) {
            _memoryDebugView.updateMemoryUsage();
        }
    }

    /**
     * Starts true so the first load() skips recycle(); every load sets it to false.
     */
    private boolean recycled = true;

    /**
     * Starts as undefined, so the first configuration change that carries a real orientation
     * counts as an orientation change.
     */
    private int previousDeviceOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Fits the page into the view's full height and either the full width or half of it in dual
     * page mode; for example, a 1080 px wide view gives each page 540 px in dual mode. The last
     * argument is true only in landscape when dual mode is off.
     */
    private void setPageSizeForPage(final PdfPageDataHolder pageHolder) {
        Context ctx = getContext();
        boolean showDualPage = this.pdfSettings.shouldDisplayInDualPageMode(ctx);
        boolean isDeviceLandscape = DeviceUtils.isLandscape(ctx);

        SizeF pageSize = pagesLoader.getPageSize(pageHolder.getPdfPageIndex());
        int parentWidth = getWidth();
        float targetPageWidth = showDualPage ? parentWidth / 2f : parentWidth;

        pageHolder.setPageSize(
                pageSize,
                targetPageWidth,
                getHeight(),
                isDeviceLandscape && !showDualPage);
    }

    /**
     * The visible pages list is captured by reference. The debounced task posts the report, so
     * reportVisibleAreaChangedEvent and the callbacks run on the view's UI thread rather than on
     * the thread that fires the task.
     */
    private void debounceVisibleAreaEvent(final List<PdfPageDataHolder> visPages) {
        percentageInViewCallbackDebouncer.debounceAction(new TimerTask() {
            @Override
            public void run() {
                Runnable changedEventCallback = new Runnable() {
                    @Override
                    public void run() {
                        reportVisibleAreaChangedEvent(visPages);
                    }
                };

                post(changedEventCallback);
            }
        });
    }

    /**
     * Skips null holders and parts that are not visible. The event is still sent when no part
     * qualifies, carrying an empty list.
     */
    private void reportVisibleAreaChangedEvent(List<PdfPageDataHolder> pageHolders) {
        ArrayList<VisibleAreaChangedEvent.VisiblePart> pageVisibleAreas = new ArrayList<>();

        for (int i = 0; i < pageHolders.size(); i++) {
            if (pageHolders.get(i) == null) {
                continue;
            }

            final VisibleAreaChangedEvent.VisiblePart visiblePart = pageHolders.get(i).getVisiblePart();

            if (visiblePart.isVisible()) {
                pageVisibleAreas.add(visiblePart);
            }
        }

        callbacks.callOnVisibleAreaChanged(new VisibleAreaChangedEvent(pageVisibleAreas));
    }

    /**
     * Each handler that touches the swiper or callbacks posts its work, so the loader can call
     * these from worker threads.
     */
    private final PagesLoader.PagesLoaderListener pagesLoaderListener = new PagesLoader.PagesLoaderListener() {
        @Override
        public void onPagePartLoaded(PagePart part) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Fires the render callback with the page count for every part that arrives,
                    // then redraws only if that page is currently shown.
                    callbacks.callOnRender(pagesLoader.getPageCount());
                    if (publicationSwiper.isPageVisible(part.page)) {
                        publicationSwiper.invalidateViewForPage(part.page);
                    }
                }
            });
        }

        @Override
        public void onPagePartLoadError(final int page, final Throwable error) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Forwards the failure to the page-error callback and also logs it under a
                    // fixed debug tag.
                    callbacks.callOnPageError(page, error);
                    callbacks.receiveDebugLog("PAGE_PART_LOAD_ERROR", error.toString());
                }
            });
        }

        @Override
        public void onNewPageSourceAvailable(final int page, boolean isFullSize) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A new source for a page on screen triggers a reload of all visible holders,
                    // not only that page; pages off screen are ignored.
                    if (publicationSwiper.isPageVisible(page)) {
                        List<PdfPageDataHolder> visibleHolders =
                                publicationSwiper.getCurrentVisiblePages();
                        pagesLoader.loadPages(visibleHolders, visibleHolders, null);
                    }
                }
            });
        }

        // PDF cell cache sizes are grouped into buckets of 50, and a thumbnail cache larger than 6
        // entries is logged.
        private final int PDF_CACHE_CALLBACK_INTERVAL = 50;
        private final int THUMB_CACHE_CALLBACK_LIMIT = 6;

        // A value of -1 means nothing has been reported yet, so the first size always passes the
        // change check.
        private int lastThumbnailCacheSize = -1;
        private int lastPdfCellCacheSize = -1;

        @Override
        public void onThumbnailCacheSizeChanged(int thumbnailCacheSize) {
            if (thumbnailCacheSize != lastThumbnailCacheSize) {
                // Logs every distinct size above the limit, not just the first crossing.
                if (thumbnailCacheSize > THUMB_CACHE_CALLBACK_LIMIT) {
                    callbacks.receiveDebugLog("THUMB_CACHE_LIMIT", "Size of " + thumbnailCacheSize + " exceeds expected limit of " + THUMB_CACHE_CALLBACK_LIMIT);
                }

                lastThumbnailCacheSize = thumbnailCacheSize;
            }
        }

        @Override
        public void onPdfCellCacheSizeChanged(int pdfCellCacheSize) {
            if (pdfCellCacheSize != lastPdfCellCacheSize) {
                // Logs only when the size moves into another bucket. Example: from 120 (bucket 2)
                // to 155 (bucket 3) logs PDF_CACHE_INCREASE "[150, 200["; from 155 to 180 logs
                // nothing. On the first report lastIndex is -1, so any non-negative size logs an
                // increase.
                int lastIndex = lastPdfCellCacheSize < 0 ? -1 :(lastPdfCellCacheSize / PDF_CACHE_CALLBACK_INTERVAL);
                int currentIndex =  pdfCellCacheSize / PDF_CACHE_CALLBACK_INTERVAL;
                String intervalLabel = "[" + (currentIndex * PDF_CACHE_CALLBACK_INTERVAL) + ", " + ((currentIndex + 1) * PDF_CACHE_CALLBACK_INTERVAL) + "[";

                if (currentIndex > lastIndex) {
                    callbacks.receiveDebugLog("PDF_CACHE_INCREASE", intervalLabel);
                } else if (currentIndex < lastIndex) {
                    callbacks.receiveDebugLog("PDF_CACHE_DECREASE", intervalLabel);
                }
                lastPdfCellCacheSize = pdfCellCacheSize;
            }
        }

        @Override
        public void onOutOfMemoryError(int thumbnailCacheSize, int pdfCellCacheSize) {
            callbacks.receiveDebugLog("RENDERING_OUT_OF_MEMORY", "Thumb cache size " + thumbnailCacheSize + ", PDF cells cache size " + pdfCellCacheSize);
            List<PdfPageDataHolder> visibleHolders =
                    publicationSwiper.getCurrentVisiblePages();

            // Takes the first and last visible holders as the page bounds, then keeps only
            // thumbnails for that range; with no visible pages both are -1 and nothing is clipped.
            int leftMostIndex = visibleHolders.size() > 0 ? visibleHolders.get(0).getPdfPageIndex() : -1;
            int rightMostIndex = visibleHolders.size() > 0 ? visibleHolders.get(visibleHolders.size() - 1).getPdfPageIndex() : -1;
            if (leftMostIndex >= 0 && rightMostIndex >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(leftMostIndex, rightMostIndex);
            } else if (leftMostIndex >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(leftMostIndex, leftMostIndex);
            } else if (rightMostIndex >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(rightMostIndex, rightMostIndex);
            }

            // After shedding memory it requests the visible pages again so they get rendered.
            pagesLoader.loadPages(visibleHolders, visibleHolders, null);
        }

        @Override
        public void onRequestToSetPageSizeFor(PdfPageDataHolder pageHolder) {
            // Null holders are ignored; otherwise the size is computed against the current view
            // dimensions.
            if (pageHolder == null) {
                return;
            }

            setPageSizeForPage(pageHolder);
        }
    };

    /**
     * Releases the current loader's resources and clears the tracked visible pages; callbacks must
     * already exist, so this relies on init() having run.
     */
    private void recycle() {
        if (pagesLoader != null) {
            pagesLoader.recycle();
        }
        callbacks.resetVisiblePages();

        recycled = true;
    }

    private void callOnVisiblePagesChanged(List<PdfPageDataHolder> loadedPages) {
        if (loadedPages == null) {
            return;
        }

        // Turns holders into their PDF page indices in list order for the callback.
        Integer[] indices_array = new Integer[loadedPages.size()];
        for (int i = 0; i < loadedPages.size(); i++) {
            indices_array[i] = loadedPages.get(i).getPdfPageIndex();
        }

        callbacks.callOnVisiblePagesChanged(indices_array);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }

        // When the view is attached, we must display the page.
        publicationSwiper.jumpToMostVisibleElement();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Flushes the loader's cache before the view is detached; the loader itself is kept, and a
        // later attach jumps back to the most visible element.
        if (pagesLoader != null) {
            pagesLoader.flushCache();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        // Lets the swiper recompute its layout for the new view size.
        publicationSwiper.onSizeChanged();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInEditMode()) {
            return;
        }
        int newOrientation = newConfig.orientation;

        // Only a real orientation change reaches the swiper; other configuration changes just
        // update the stored orientation.
        boolean orientationChanged = newOrientation != previousDeviceOrientation;
        if (orientationChanged) {
            publicationSwiper.onOrientationChanged();
        }

        previousDeviceOrientation = newOrientation;
    }

    /**
     * Posted so the jump runs after the current message, once the new settings have been pushed to
     * the helpers.
     */
    private void refreshUIAfterSizeChange() {
        post(new Runnable() {
            @Override
            public void run() {
                publicationSwiper.jumpToMostVisibleElement();
            }
        });
    }

    /**
     * Before the first load() there is no loader, so only the swiper gets the new settings.
     */
    private void updatePdfViewerSettingsOfHelpers() {
        if (pagesLoader != null) {
            pagesLoader.updatePdfSettings(pdfSettings);
        }

        publicationSwiper.updateSettings(pdfSettings);
    }

    /**
     * Load a publication into PdfViewer. This definitively ends the publication of the previous publication, if it exist.
     * The rendering of the pages will not happen immediately.
     *
     * @param source The document source to load
     */
    public void load(final DocumentSource source) {
        // The old loader is recycled at once, but the new one is created only in the posted
        // runnable, so until then pagesLoader still points at the recycled instance.
        if (!recycled) {
            recycle();
        }
        recycled = false;

        post(new Runnable() {
            @Override
            public void run() {
                currentSource = source;
                pagesLoader = new PagesLoader(getContext(), source, pdfSettings, pagesLoaderListener);
                publicationSwiper.setPublication(source, interstitialsProvider);

                // Jumps to a page stored by an earlier jumpTo, or to page 0; this relies on
                // setPublication having initialized the swiper.
                jumpTo(initialPageIndex);
            }
        });
    }

    /**
     * Gives the ability to provide a way to access "interstitials pages".
     *
     * @param interstitialsProvider The {@link InterstitialsProvider} object that gives a way to query and info/{@link View} for the "interstitials pages".
     */
    public void setInterstitialsProvider(TInterstitialsProvider interstitialsProvider) {
        this.interstitialsProvider = interstitialsProvider;

        updateSwiperInterstitials();
    }

    /**
     * INTERNAL - Update the swiper with the latest information for interstitials.
     * Should be called when the state of a interstitial changes.
     */
    public void updateSwiperInterstitials() {
        // Passes the current provider to the swiper again, even when it is unchanged, so the
        // swiper picks up changed interstitial state.
        this.publicationSwiper.setInterstitialsProvider(interstitialsProvider);
    }

    /**
     * Set whether dual page mode is allowed when rendering PDF pages.
     *
     * @param _isDualPageModeAllowed           Whether dual page mode is allowed.
     */
    public void setDualPageModeAllowed(final boolean _isDualPageModeAllowed) {
        // Rebuilds the settings with the new flag, pushes them to the helpers, then posts a jump
        // so the swiper re-settles on the most visible element.
        this.pdfSettings = this.pdfSettings.toBuilder().withDualPageModeAllowed(_isDualPageModeAllowed).build();
        updatePdfViewerSettingsOfHelpers();

        refreshUIAfterSizeChange();
    }

    /**
     * Set the absolute path pointing to a loading placeholder image, for example when the PDF page
     * thumbnail can't immediately be rendered, this image will be shown.
     *
     * @param absoluteFilePath An absolute path to a locally located file on the device.
     */
    public void setPlaceholderAbsoluteFilePath(final String absoluteFilePath) {
        // The previous logo is kept so it can be recycled after the helpers hold the new settings,
        // which no longer reference it.
        Bitmap existingBitmap = this.pdfSettings.loadingLogo;
        Bitmap loadingLogoFromPath = FileUtils.getBitmapFromPath(getContext(), absoluteFilePath, callbacks);

        this.pdfSettings = this.pdfSettings.toBuilder().withLoadingLogo(loadingLogoFromPath).build();
        updatePdfViewerSettingsOfHelpers();

        if (existingBitmap != null) {
            existingBitmap.recycle();
        }
    }

    /**
     * Set the ability to double-tap the card to allow for zooming into a certain PDF region.
     *
     * @param _doubleTapEnabled The boolean indicating whether the ability to perform a double tap should be enabled.
     */
    public void setDoubleTapEnabled(final boolean _doubleTapEnabled) {
        // Does nothing when the value is unchanged, which avoids rebuilding and re-pushing the
        // settings.
        if (_doubleTapEnabled != this.pdfSettings.doubleTapEnabled) {
            this.pdfSettings = this.pdfSettings.toBuilder().withDoubleTapEnabled(_doubleTapEnabled).build();
            updatePdfViewerSettingsOfHelpers();
        }
    }

    /**
     * Set whether the page needs to draw debug outlines, like the visible area of each PDF page.
     * Used for debugging purposes.
     *
     * @param _showDebugOutlines Indicates whether debug lines need to show.
     */
    public void setShowDebugOutlines(final boolean _showDebugOutlines) {
        if (_showDebugOutlines != this.pdfSettings.showDebugOutlines) {
            this.pdfSettings = this.pdfSettings.toBuilder().withShowDebugOutlines(_showDebugOutlines).build();

            // The loader gets the new settings and is flushed so pages render again under them;
            // the swiper is updated only inside this branch, so before a load it does not get the
            // new settings.
            if (this.pagesLoader != null) {
                this.pagesLoader.updatePdfSettings(this.pdfSettings);
                this.pagesLoader.flushCache();

                updatePdfViewerSettingsOfHelpers();
            }
        }

        // The memory overlay's visibility follows the argument even when the setting did not
        // change.
        this._memoryDebugView.setIsVisible(_showDebugOutlines);
    }

    /**
     * Set whether the page needs to draw debug outlines for the normalized grid.
     *
     * @param _showNormalizedGridDebugOutlines Indicates whether normalized grid lines need to draw.
     */
    public void setShowNormalizedGridDebugOutlines(final boolean _showNormalizedGridDebugOutlines) {
        // On a change, both helpers get the new settings and the loader's cache is flushed so the
        // grid outlines are rendered again.
        if (_showNormalizedGridDebugOutlines != this.pdfSettings.showNormalizedGridDebugOutlines) {
            this.pdfSettings = this.pdfSettings.toBuilder().withShowNormalizedGridDebugOutlines(_showNormalizedGridDebugOutlines).build();
            updatePdfViewerSettingsOfHelpers();

            if (this.pagesLoader != null) {
                this.pagesLoader.flushCache();
            }
        }
    }

    /**
     * Instructs the PdfViewer to jump to the specified page index. If the swiper is not initialized yet,
     * the index is kept and used once the publication is loaded.
     *
     * @param pageIndex The page index to jump to.
     */
    public void jumpTo(final int pageIndex) {
        // Before initialization the index is only stored, and the runnable posted by load() uses
        // it.
        if (this.publicationSwiper.isInitialized()) {
            this.publicationSwiper.jumpToPageIndex(pageIndex);
        } else {
            this.initialPageIndex = pageIndex;
        }
    }

    /**
     * Get the PageId for the specified page index, as specified by the publication's provided DocumentSource.
     *
     * @param pageIndex The page index to check a page id for.
     * @return The page id provided by the current DocumentSource, or null if no source was loaded.
     */
    public Double getPageId(int pageIndex) {
        if (currentSource != null) {
            return currentSource.getPageId(pageIndex);
        } else return null;
    }

    /**
     * Get the InterstitialsProvider that this PdfViewer uses, as set by {@link #setInterstitialsProvider(InterstitialsProvider)}.
     *
     * @return The {@link InterstitialsProvider} or null if none was ever registered.
     */
    public TInterstitialsProvider getInterstitialsProvider() {
        return interstitialsProvider;
    }

    /**
     * Returns the smallest page index in the list, skipping nulls. For example, [5, null, 3] gives
     * 3. It returns -1 for an empty or all-null list; that sentinel assumes page indices are
     * non-negative.
     */
    private int getLeftMostPageIndex(List<PdfPageDataHolder> pageDataHolders) {
        int result = -1;
        for (PdfPageDataHolder eachDataHolder : pageDataHolders) {
            if (eachDataHolder == null) {
                continue;
            }

            if (result == -1 || eachDataHolder.getPdfPageIndex() < result) {
                result = eachDataHolder.getPdfPageIndex();
            }
        }

        return result;
    }

    /**
     * Mirrors getLeftMostPageIndex, keeping the largest index; [5, null, 3] gives 5, and an empty
     * or all-null list gives -1.
     */
    private int getRightMostPageIndex(List<PdfPageDataHolder> pageDataHolders) {
        int result = -1;
        for (PdfPageDataHolder eachDataHolder : pageDataHolders) {
            if (eachDataHolder == null) {
                continue;
            }

            if (result == -1 || eachDataHolder.getPdfPageIndex() > result) {
                result = eachDataHolder.getPdfPageIndex();
            }
        }

        return result;
    }
}
