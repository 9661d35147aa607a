package pdfviewer.swiper;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.view.adapter.PdfPageDataHolder;

/*
 * Stores the most visible element(page or interstitial) and can get the swiper index for it
 */
public class MostVisibleElement {

    /**
     * Sentinel for "nothing recorded"; stored page and interstitial indices are expected to be
     * non-negative. At most one of the two fields holds a real index, because setting one always
     * clears the other.
     */
    private static final int NOT_MOST_VISIBLE_ELEMENT = -1;
    private static final String TAG = MostVisibleElement.class.getSimpleName();

    private int currMostVisiblePageIndex = NOT_MOST_VISIBLE_ELEMENT;
    private int currMostVisibleInterstitialIndex = NOT_MOST_VISIBLE_ELEMENT;

    /***
     * Returns the swiper index for the most visible element encountered (page or interstitial).
     *
     * @return The swiper index for the most visible element encountered (page or interstitial) or null if the swiper content is null
     * or no element has been recorded
     */
    public Integer getSwiperPositionOfMostVisibleElement(final PublicationSwiperContents swiperContents) {
        if (swiperContents == null) {
            return null;
        }

        // The page is checked first, but since only one index is ever set, the order does not
        // change the result.
        if (currMostVisiblePageIndex != NOT_MOST_VISIBLE_ELEMENT) {
            return swiperContents.getSwiperIndexForPublicationPageIndex(currMostVisiblePageIndex);
        } else if (currMostVisibleInterstitialIndex != NOT_MOST_VISIBLE_ELEMENT) {
            return swiperContents.getSwiperIndexForInterstitialIndex(currMostVisibleInterstitialIndex);
        } else {
            return null;
        }
    }

    public void onAreaInViewChanged(final List<PdfPageDataHolder> pageDataHolders) {
        // An empty list keeps the previously recorded element instead of clearing it.
        if (pageDataHolders.isEmpty()) {
            return;
        }
        setMostVisiblePage(pageDataHolders);
    }

    /***
     * Updates the most visible element encountered (page or interstitial) when swiper state has changed
     *
     * @param swiperPosition The index in the swiper to check for the most visible element
     */
    public void onSwiperStateChanged(
            final PublicationSwiperContents publicationSwiperContents,
            final int swiperPosition
    ) {
        try {
            // If this lookup throws IllegalSwiperIndexException, nothing is assigned, so the
            // previous element stays recorded.
            SwiperViewType viewType = publicationSwiperContents.getViewTypeForSwiperPosition(swiperPosition);
            if (viewType == SwiperViewType.INTERSTITIAL) {
                setMostVisibleInterstitialView(publicationSwiperContents, swiperPosition);
            } else if (viewType == SwiperViewType.SINGLE_PAGE || viewType == SwiperViewType.DUAL_PAGE) {
                setMostVisiblePage(publicationSwiperContents.getPublicationPagesForSwiperPosition(swiperPosition));
            }
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, "onSwiperStateChanged: ", e);
        }
    }

    private void setMostVisibleInterstitialView(final PublicationSwiperContents publicationSwiperContents,
                                                final int swiperPosition) throws IllegalSwiperIndexException {
        currMostVisibleInterstitialIndex = publicationSwiperContents.getInterstitialViewIndexForSwiperPosition(swiperPosition);
        currMostVisiblePageIndex = NOT_MOST_VISIBLE_ELEMENT;
    }

    /*
     * Updates the current most visible page if one of the pages has a higher visible area percentage than the current most visible page.
     * If two pages have equal visible area percentage, then the page with the lowest page index.
     */
    private void setMostVisiblePage(final List<PdfPageDataHolder> pageDataHolders) {
        if (pageDataHolders.isEmpty()) {
            return;
        }

        // Cleared so the getter reports this page and not an older interstitial.
        currMostVisibleInterstitialIndex = NOT_MOST_VISIBLE_ELEMENT;

        //sort all pages on page index ascending. This will be used in case two pages have equal visibility,
        //in which case the page with the lower page index will be stored as most visible page.
        Collections.sort(pageDataHolders, (first, second) -> first.getPdfPageIndex() - second.getPdfPageIndex());

        // The result depends only on this list, not on the page stored before. Starting below 0
        // means the first page wins even at 0% visibility.
        float currMostVisibleAreaPercentage = -1;

        //set the page that has the highest visible area percentage
        for (PdfPageDataHolder pageDataHolder : pageDataHolders) {
            // Strict comparison keeps the lower index on ties. For example, pages 4 and 3 both at
            // 50% are sorted to 3, 4, and page 3 is kept.
            if (pageDataHolder.getVisibleAreaPercentage() > currMostVisibleAreaPercentage) {
                currMostVisiblePageIndex = pageDataHolder.getPdfPageIndex();
                currMostVisibleAreaPercentage = pageDataHolder.getVisibleAreaPercentage();
            }
        }
    }
}
