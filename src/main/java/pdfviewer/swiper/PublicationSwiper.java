package pdfviewer.swiper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.source.DocumentSource;
import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.PublicationSwiperContentsDualPageMode;
import pdfviewer.swiper.content.PublicationSwiperContentsSinglePageMode;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.util.AppLifecycleObserver;
import pdfviewer.util.LifecycleEventsListener;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.BasePdfPageView;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Swiper which by default loads the pages in single page mode, but switches to dual page mode if wide enough.
 * Can initially be loaded with a publication, but the publication can be reset later on after an orientation change.
 */
public class PublicationSwiper {

    private final Context context;
    private final ViewPager2 viewPager;
    private final MostVisibleElement mostVisibleElement = new MostVisibleElement();
    private final PublicationSwiperListener swiperListener;
    private PdfViewerSettings settings;

    private PublicationSwiperContentsDualPageMode swiperContentsDualPageMode = null;
    private PublicationSwiperContentsSinglePageMode swiperContentsSinglePageMode = null;
    private PublicationSwiperAdapter adapter;
    private DocumentSource documentSource = null;
    private PublicationData publicationData = null;
    private AppLifecycleObserver appLifecycleObserver;
    private static final String TAG = PublicationSwiper.class.getSimpleName();
    /**
     * Re-sends the interstitial impression when the app returns to the foreground while an
     * interstitial is still shown.
     */
    private final LifecycleEventsListener lifecycleEventsListener = new LifecycleEventsListener() {
        @Override
        public void onMovedToForeground() {
            //resend the impression intent if an interstitial is still on screen
            recordInterstitialImpressionIfOnAnInterstitial();
        }
    };

    private final BasePdfPageView.PdfPageListener pdfPageListener = new BasePdfPageView.PdfPageListener() {
        @Override
        public void onPdfPageTapped(final int pageIndex, final PointF location) {
            swiperListener.onPdfPageTapped(pageIndex, location);
        }

        @Override
        public void onAreaInViewChanged(PdfPageDataHolder... pageDataHolders) {
            // Pages held as offscreen neighbours also report area changes. Only pages at the
            // current swiper position are forwarded.
            final List<PdfPageDataHolder> visiblePages = new ArrayList<>();
            for (PdfPageDataHolder pageDataHolder : pageDataHolders) {
                if (isPageVisible(pageDataHolder.getPdfPageIndex())) {
                    visiblePages.add(pageDataHolder);
                }
            }
            // If no listed page is visible, neither the listener nor the recorded element is
            // updated.
            reportVisibleAreasChanged(visiblePages);
            mostVisibleElement.onAreaInViewChanged(visiblePages);
        }

        @Override
        public void onRenderRangeChanged(PdfPageDataHolder... pageDataHolders) {
            for (PdfPageDataHolder pageDataHolder : pageDataHolders) {
                if (isPageVisible(pageDataHolder.getPdfPageIndex())) {
                    swiperListener.onVisiblePageRenderRangeChanged(pageDataHolder);
                }
            }
        }

        @Override
        public boolean onDraw(Canvas canvas, PdfPageDataHolder pdfPageDataHolder, float x, float y) {
            return swiperListener.onDraw(canvas, pdfPageDataHolder, x, y);
        }
    };

    private final ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(final int position, final float positionDragOffset, final int positionDragOffsetPixels) {
            // An offset of 0 means the swiper has settled exactly on this position. The
            // neighbours' zoom is reset so they show unscaled when swiped to. At either end a
            // neighbour position can be out of range; an IllegalSwiperIndexException from that
            // lookup is only logged.
            if (positionDragOffset == 0f) {
                resetScaleForPdfViewAtSwiperPosition(position - 1);
                resetScaleForPdfViewAtSwiperPosition(position + 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(final @ViewPager2.ScrollState int state) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Not null here: an adapter, and so a page selection, only exists after setPublication
            // has built both contents. Direct calls through jumpToSwiperIndex are reached only
            // with non-null contents.
            PublicationSwiperContents publicationSwiperContent = getSwiperContents();
            List<PdfPageDataHolder> currentSwiperPages = publicationSwiperContent.getPublicationPagesForSwiperPosition(position);

            List<PdfPageDataHolder> neighbouringSwiperPages = publicationSwiperContent.getNeighbouringPublicationPagesForSwiperPosition(position);

            swiperListener.onSwiperStateChanged(currentSwiperPages, neighbouringSwiperPages);

            reportVisibleAreasChanged(currentSwiperPages);
            // Recording the selection lets a later size, mode or interstitial change jump back to
            // the same page or interstitial.
            mostVisibleElement.onSwiperStateChanged(publicationSwiperContent, position);

            //invalidate the views of the currently visible pages
            for (PdfPageDataHolder pageDataHolder : currentSwiperPages) {
                invalidateViewForPage(pageDataHolder.getPdfPageIndex());
            }

            // Uses the selected position directly, not the recorded element.
            recordInterstitialImpressionIfOnAnInterstitial(position);
        }
    };

    /**
     * Creates a swiper. Loads the pages in single view mode, but switches to dual view mode if the orientation changes.
     *
     * @param context        Current context
     * @param pdfViewerSettings The view settings
     * @param swiperListener Needed to get notified of specific events in this swiper
     */
    public PublicationSwiper(final Context context, final PdfViewerSettings pdfViewerSettings, final PublicationSwiperListener swiperListener) {
        this.context = context;
        viewPager = new ViewPager2(context);
        // Registered before any adapter is set, so the first selection is reported as well.
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        settings = pdfViewerSettings;

        this.swiperListener = swiperListener;

        appLifecycleObserver = new AppLifecycleObserver(lifecycleEventsListener);
    }

    public ViewPager2 getSwiperView() {
        return viewPager;
    }

    /**
     * Initializes the swiper by setting its content to a new publication. Should be called before the swiper view is inflated.
     * Use set publication if the swiper could be reused by a different publication later in time.
     *
     * @param pdfDocument   a PDF document.
     * @param interstitialsProvider A provider of interstitials. Can be null if no interstitials are used.
     */
    public void setPublication(final DocumentSource pdfDocument,
                               final InterstitialsProvider interstitialsProvider) {
        this.documentSource = pdfDocument;
        // Both modes are built up front, so switching between single and dual page mode needs no
        // reload of the publication.
        publicationData = new PublicationData(pdfDocument, settings, interstitialsProvider);
        swiperContentsSinglePageMode = new PublicationSwiperContentsSinglePageMode(publicationData);
        swiperContentsDualPageMode = new PublicationSwiperContentsDualPageMode(publicationData);
        initViewPager();
    }

    public void invalidateViewForPage(final int pageIndex) {
        // The mode is decided on every call from the current settings and context, so it follows
        // width or orientation changes.
        if (settings.shouldDisplayInDualPageMode(context)) {
            invalidateViewForDualPageMode(pageIndex);
        } else {
            invalidateViewForSinglePageMode(pageIndex);
        }
    }

    /***
     * @return Returns the PdfPageDataHolders for the current swiper position.
     * There can be 0, 1 or 2 PdfPageDataHolder objects in the list depending on which swiper position is currently active.
     */
    public List<PdfPageDataHolder> getCurrentVisiblePages() {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();
        // Contents are null before setPublication; a new empty list is returned in that case.
        if (publicationSwiperContents == null) return new ArrayList<>();
        return publicationSwiperContents.getPublicationPagesForSwiperPosition(viewPager.getCurrentItem());
    }

    /**
     * This will make the PdfViews fetch new or dispose redundant bitmap parts if needed. It can also result in
     * the layout and width of the views changing.
     */
    public void onSizeChanged() {
        resetAdapterData();
    }

    public void onOrientationChanged() {
        recordInterstitialImpressionIfOnAnInterstitial();
    }

    /**
     * Jumps to the page or interstitial (in single page mode) or to two pages or one page or interstitial(in dual page mode) that has the highest area visible on screen.
     */
    public void jumpToMostVisibleElement() {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();

        // Null when no contents exist or nothing has been recorded yet; the swiper then stays
        // where it is.
        Integer swiperPosition = mostVisibleElement.getSwiperPositionOfMostVisibleElement(publicationSwiperContents);

        if (swiperPosition != null) {
            jumpToSwiperIndex(swiperPosition, false);
        }
    }

    public void jumpToPageIndex(int pdfPageIndex) {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();

        if (publicationSwiperContents == null) return;

        jumpToSwiperIndex(publicationSwiperContents.getSwiperIndexForPublicationPageIndex(pdfPageIndex), false);
    }

    /**
     * This checks whether the page is visible or not on the screen.
     * In dual page mode this will check the two pages which are currently displayed on the screen.
     */
    public boolean isPageVisible(int pdfPageIndex) {
        final PublicationSwiperContents publicationSwiperContents = getSwiperContents();
        if (publicationSwiperContents == null) return false;

        // Only the indices at the current item count, so a page that is rendered offscreen is
        // reported as not visible.
        int[] visiblePageIndices = publicationSwiperContents.getPublicationPageIndicesForSwiperPosition(viewPager.getCurrentItem());

        for (int visiblePageIndex : visiblePageIndices) {
            if (visiblePageIndex == pdfPageIndex) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the interstitialsProvider for this swiper. The swiper must already be initialized.
     */
    public void setInterstitialsProvider(final InterstitialsProvider interstitialsProvider) {
        // Ignored until setPublication has run. Rebuilt contents can shift swiper positions, so
        // the jump afterwards maps the recorded page or interstitial to its new position.
        if (documentSource != null && adapter != null) {
            publicationData = new PublicationData(documentSource, settings, interstitialsProvider);
            swiperContentsSinglePageMode = new PublicationSwiperContentsSinglePageMode(publicationData);
            swiperContentsDualPageMode = new PublicationSwiperContentsDualPageMode(publicationData);
            adapter.updateData(swiperContentsSinglePageMode, swiperContentsDualPageMode);
            jumpToMostVisibleElement();
        }
    }

    public void updateSettings(PdfViewerSettings pdfViewerSettings) {
        settings = pdfViewerSettings;
        if(adapter != null) {
            resetAdapterData();
        }
    }

    public boolean isInitialized() {
        // Both are required: publication data alone does not mean the view pager has an adapter.
        return publicationData != null && viewPager.getAdapter() != null;
    }

    private void jumpToSwiperIndex(final int swiperIndex, final boolean smooth) {
        // ViewPager2 does not report a selection when the item is unchanged. The callback is
        // called directly so that listeners, visible areas and impressions are still refreshed.
        if (viewPager.getCurrentItem() == swiperIndex) {
            onPageChangeCallback.onPageSelected(swiperIndex);
        } else {
            viewPager.setCurrentItem(swiperIndex, smooth);
        }
    }

    private void invalidateViewForSinglePageMode(final int pageIndex) {
        if (swiperContentsSinglePageMode == null) {
            return;
        }
        int swiperPosition = swiperContentsSinglePageMode.getSwiperIndexForPublicationPageIndex(pageIndex);
        try {
            String viewTag = swiperContentsSinglePageMode.getViewTagForSwiperPosition(swiperPosition);
            // Null when the view for that position is not attached, for example beyond the
            // offscreen limit; nothing needs to be redrawn then.
            final View view = viewPager.findViewWithTag(viewTag);
            if (view == null) {
                return;
            }
            view.invalidate();
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void invalidateViewForDualPageMode(final int pageIndex) {
        if (swiperContentsDualPageMode == null) {
            return;
        }
        int swiperPosition = swiperContentsDualPageMode.getSwiperIndexForPublicationPageIndex(pageIndex);
        try {
            String viewTag = swiperContentsDualPageMode.getViewTagForSwiperPosition(swiperPosition);
            final View view = viewPager.findViewWithTag(viewTag);
            if (view == null) {
                return;
            }
            view.invalidate();
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Initialize the viewpager with new swipe contents.
     */
    private void initViewPager() {
        adapter = new PublicationSwiperAdapter(
                swiperContentsSinglePageMode,
                swiperContentsDualPageMode,
                settings,
                pdfPageListener,
                context);
        // Set before the adapter is attached, because stable ids cannot be changed once the
        // adapter has observers.
        adapter.setHasStableIds(true);
        viewPager.setAdapter(adapter);
        // Controls how many neighbouring positions stay attached on each side. These are the only
        // views that findViewWithTag can reach.
        viewPager.setOffscreenPageLimit(settings.viewPagerNbOffscreenViewsLeftRight);
    }

    /**
     * The adapter needs to be recreated so that different view widths can be set for the pages depending on the mode
     */
    private void resetAdapterData() {
        // Detaching first makes ViewPager2 drop its current views, so the new adapter lays out
        // pages for the current mode.
        viewPager.setAdapter(null);
        adapter = new PublicationSwiperAdapter(
                swiperContentsSinglePageMode, swiperContentsDualPageMode, settings,
                pdfPageListener, context);
        viewPager.setAdapter(adapter);

        // The swiper position of the same page differs between single and dual page mode. The
        // recorded element is mapped to a position in the now active mode.
        jumpToMostVisibleElement();
    }

    private PublicationSwiperContents getSwiperContents() {
        if (settings.shouldDisplayInDualPageMode(context)) {
            return swiperContentsDualPageMode;
        }
        return swiperContentsSinglePageMode;
    }

    private List<PdfPageDataHolder> getPageDataHoldersFor(final int[] pageIndexes) {
        if (publicationData == null) return new ArrayList<>();
        List<PdfPageDataHolder> pdfPageDataHolders = new ArrayList<>();
        for (int pageIndex : pageIndexes) {
            pdfPageDataHolders.add(publicationData.getPage(pageIndex));
        }
        return pdfPageDataHolders;
    }

    /**
     * This will reset the scale of the pdf view corresponding to swiper position.
     *
     * @param swiperPosition valid swiper position.
     */
    private void resetScaleForPdfViewAtSwiperPosition(final int swiperPosition) {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();
        if (publicationSwiperContents == null) {
            return;
        }

        try {
            String viewTag = publicationSwiperContents.getViewTagForSwiperPosition(swiperPosition);
            final View view = viewPager.findViewWithTag(viewTag);
            // Also covers a null view and non-page views such as interstitials, which have no
            // scale to reset.
            if (!(view instanceof BasePdfPageView)) {
                return;
            }
            ((BasePdfPageView) view).resetScale();
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Checks if current position of the swiper is on an interstitial.
     * this check should be performed after page selected, after orientation change and when app comes to foreground
     */
    private void recordInterstitialImpressionIfOnAnInterstitial() {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();

        // Uses the recorded element instead of the current item, so the check also works after
        // adapter changes or a return to the foreground.
        Integer swiperPosition = mostVisibleElement.getSwiperPositionOfMostVisibleElement(publicationSwiperContents);
        if (swiperPosition == null) {
            return;
        }

        recordInterstitialImpressionIfOnAnInterstitial(swiperPosition);
    }

    private void recordInterstitialImpressionIfOnAnInterstitial(int swiperPosition) {
        PublicationSwiperContents publicationSwiperContents = getSwiperContents();

        try {
            // Pages produce no impression. An invalid position is dropped silently.
            if (publicationSwiperContents.getViewTypeForSwiperPosition(swiperPosition) != SwiperViewType.INTERSTITIAL) {
                return;
            }
            if (publicationData == null) {
                return;
            }

            View interstitialView = publicationSwiperContents.getInterstitialViewForSwiperPosition(swiperPosition);
            // An interstitial whose view is not available yields no impression.
            if (interstitialView == null) {
                return;
            }

            Intent intentImpression = new Intent(publicationData.getImpressionIntentAction());
            // The receiver identifies the interstitial by its view id under the key from the
            // publication data.
            intentImpression.putExtra(publicationData.getImpressionIntentViewIdKey(), interstitialView.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentImpression);
        } catch (IllegalSwiperIndexException e) {
            return;
        }
    }

    private void reportVisibleAreasChanged(final List<PdfPageDataHolder> pageDataHolders) {
        // Listeners are never called with an empty list.
        if (pageDataHolders.isEmpty()) {
            return;
        }
        swiperListener.onAreaInViewChanged(pageDataHolders);
    }
}
