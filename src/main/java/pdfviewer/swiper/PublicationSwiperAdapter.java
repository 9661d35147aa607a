/*
 * Feeds a RecyclerView with one item per swiper position, taking those positions from either the
 * single-page or the dual-page contents object, chosen on each call by whether the settings ask
 * for dual-page display in the current context. The item view type picks the view that
 * onCreateViewHolder builds: a single page view, a dual page view, or an interstitial container.
 * onBindViewHolder then fills that view with page data or an interstitial child and tags it with
 * the position's view tag. Item ids are the hash of that same tag, and updateData swaps both
 * contents objects and rebinds every item.
 */
package pdfviewer.swiper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.PublicationSwiperContentsDualPageMode;
import pdfviewer.swiper.content.PublicationSwiperContentsSinglePageMode;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.BasePdfPageView;
import pdfviewer.view.adapter.InterstitialView;
import pdfviewer.view.adapter.PdfDualPageView;
import pdfviewer.view.adapter.PdfPageDataHolder;
import pdfviewer.view.adapter.PdfPageView;
import pdfviewer.view.adapter.PublicationPagerViewHolder;

public class PublicationSwiperAdapter extends RecyclerView.Adapter<PublicationPagerViewHolder> {

    /**
     * Both layouts are held at once so the adapter can switch between them without rebuilding;
     * getSwiperContents decides which one is read.
     */
    private PublicationSwiperContentsSinglePageMode swiperContentsSinglePageMode;
    private PublicationSwiperContentsDualPageMode swiperContentsDualPageMode;
    /**
     * Read when page views are created and on every getSwiperContents call, so it also decides
     * which layout is active.
     */
    private PdfViewerSettings pdfViewerSettings;
    private final Context context;
    private final BasePdfPageView.PdfPageListener pdfPageListener;

    public PublicationSwiperAdapter(PublicationSwiperContentsSinglePageMode swiperContentsSinglePageMode,
                                    PublicationSwiperContentsDualPageMode swiperContentsDualPageMode,
                                    PdfViewerSettings pdfViewerSettings, BasePdfPageView.PdfPageListener pdfPageListener, Context context) {
        this.swiperContentsSinglePageMode = swiperContentsSinglePageMode;
        this.swiperContentsDualPageMode = swiperContentsDualPageMode;
        this.pdfViewerSettings = pdfViewerSettings;
        this.pdfPageListener = pdfPageListener;
        this.context = context;
    }

    @NonNull
    @Override
    public PublicationPagerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        // Any view type other than single or dual page gets an InterstitialView.
        if (viewType == SwiperViewType.SINGLE_PAGE.viewType) {
            view = createSinglePdfPageView();
        } else if (viewType == SwiperViewType.DUAL_PAGE.viewType) {
            view = createDualPdfPageView();
        } else {
            view = new InterstitialView(context);
        }
        // Each position fills the whole swiper page.
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return new PublicationPagerViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        try {
            // Ids come from the view tag's hashCode, so a position whose tag is unchanged keeps
            // its id across updates. The checked index exception is rethrown unchecked because
            // this override cannot declare it.
            return getSwiperContents().getViewTagForSwiperPosition(position).hashCode();
        } catch (IllegalSwiperIndexException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PublicationPagerViewHolder holder, int position) {
        if (holder.getItemViewType() == SwiperViewType.SINGLE_PAGE.viewType) {
            PdfPageView pdfPageView = (PdfPageView) holder.itemView;
            List<PdfPageDataHolder> pageDataForSwiperPosition = swiperContentsSinglePageMode.getPublicationPagesForSwiperPosition(position);
            // The view is bound only when exactly one page is returned; otherwise it keeps its
            // previous data and tag.
            if (pageDataForSwiperPosition.size() == 1) {
                pdfPageView.setPageData(pageDataForSwiperPosition.get(0));
                try {
                    pdfPageView.setTag(swiperContentsSinglePageMode.getViewTagForSwiperPosition(position));
                } catch (IllegalSwiperIndexException exception) {
                    throw new RuntimeException(exception);
                }
            }
        } else if (holder.getItemViewType() == SwiperViewType.DUAL_PAGE.viewType) {

            PdfDualPageView pdfPageView = (PdfDualPageView) holder.itemView;
            List<PdfPageDataHolder> pageDataForSwiperPosition = swiperContentsDualPageMode.getPublicationPagesForSwiperPosition(position);
            PdfPageDataHolder leftPageData = null, rightPageData = null;
            // A lone page sits on the right only when it is pdf page 0, the opening page. Any
            // other lone page goes left: with 4 pages the layout is [0], [1,2], [3], so page 3 is
            // shown left-only.
            if (pageDataForSwiperPosition.size() == 1) {
                PdfPageDataHolder singleDataHolder = pageDataForSwiperPosition.get(0);
                if (singleDataHolder.getPdfPageIndex() == 0) {
                    rightPageData = singleDataHolder;
                } else {
                    leftPageData = singleDataHolder;
                }
            } else if (pageDataForSwiperPosition.size() == 2) {
                leftPageData = pageDataForSwiperPosition.get(0);
                rightPageData = pageDataForSwiperPosition.get(1);
            } else {
                // Zero pages, or more than two, cannot fill a spread.
                throw new RuntimeException("Invalid number of pages for dual page view");
            }
            pdfPageView.setPageData(leftPageData, rightPageData);
            try {
                pdfPageView.setTag(swiperContentsDualPageMode.getViewTagForSwiperPosition(position));
            } catch (IllegalSwiperIndexException exception) {
                throw new RuntimeException(exception);
            }
        } else {
            InterstitialView interstitialView = (InterstitialView) holder.itemView;
            try {
                // The interstitial child and the tag both come from whichever contents is
                // currently active.
                interstitialView.addInterstitialChildView(getSwiperContents().getInterstitialViewForSwiperPosition(position));
                interstitialView.setTag(getSwiperContents().getViewTagForSwiperPosition(position));
            } catch (IllegalSwiperIndexException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    @Override
    public int getItemCount() {
        PublicationSwiperContents swiperContents = getSwiperContents();
        // With no contents set, the list is empty.
        if (swiperContents == null) {
            return 0;
        }
        return swiperContents.getNbOfSwiperPositions();
    }


    @Override
    public int getItemViewType(int position) {
        try {
            return getSwiperContents().getViewTypeForSwiperPosition(position).viewType;
        } catch (IllegalSwiperIndexException exception) {
            throw new RuntimeException(exception);
        }
    }

    public void updateData(PublicationSwiperContentsSinglePageMode swiperContentsSinglePageMode, PublicationSwiperContentsDualPageMode swiperContentsDualPageMode) {
        this.swiperContentsSinglePageMode = swiperContentsSinglePageMode;
        this.swiperContentsDualPageMode = swiperContentsDualPageMode;
        // Positions and view types may all shift between layouts, so every item is rebound.
        notifyDataSetChanged();
    }

    public void updateSettings(PdfViewerSettings settings) {
        // Nothing is notified here, so views that already exist keep the zoom values they were
        // built with. A new mode choice applies on the next adapter call.
        this.pdfViewerSettings = settings;
    }

    private PdfPageView createSinglePdfPageView() {
        PdfPageView pdfPageView = new PdfPageView(context, pdfPageListener, pdfViewerSettings);
        // Without settings, the zoom and double-tap setup is skipped.
        if (pdfViewerSettings != null) {
            pdfPageView.setSettings(pdfViewerSettings.maxZoom, pdfViewerSettings.midZoom, pdfViewerSettings.minZoom, pdfViewerSettings.doubleTapEnabled);
        }
        return pdfPageView;
    }

    private PdfDualPageView createDualPdfPageView() {
        PdfDualPageView pdfPageView = new PdfDualPageView(context, pdfPageListener, pdfViewerSettings);
        if (pdfViewerSettings != null) {
            pdfPageView.setSettings(pdfViewerSettings.maxZoom, pdfViewerSettings.midZoom, pdfViewerSettings.minZoom, pdfViewerSettings.doubleTapEnabled);
        }
        return pdfPageView;
    }

    private PublicationSwiperContents getSwiperContents() {
        // Evaluated on every call rather than cached, so item count, view types and ids follow the
        // current context.
        if (pdfViewerSettings.shouldDisplayInDualPageMode(context)) {
            return swiperContentsDualPageMode;
        } else {
            return swiperContentsSinglePageMode;
        }
    }
}
