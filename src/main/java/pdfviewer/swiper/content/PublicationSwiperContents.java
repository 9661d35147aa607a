package pdfviewer.swiper.content;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.SwiperElement;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * An ordered list of swiper elements, one per swiper position. It maps positions to pdf page
 * indices, interstitial indices and view tags, and the subclasses supply the elements for each
 * mode.
 */
public abstract class PublicationSwiperContents {

    private final LinkedList<SwiperElement> swiperElements;
    private final PublicationData publicationData;

    protected PublicationSwiperContents(final PublicationData publicationData,
                                        final LinkedList<SwiperElement> swiperElements) {
        this.publicationData = publicationData;
        this.swiperElements = swiperElements;
    }

    public int getNbOfSwiperPositions() {
        return swiperElements.size();
    }

    public SwiperViewType getViewTypeForSwiperPosition(int swiperIndex) throws IllegalSwiperIndexException {
        if (isSwiperIndexOutOfBounds(swiperIndex)) {
            throw new IllegalSwiperIndexException(swiperIndex, getNbOfSwiperPositions());
        }
        return swiperElements.get(swiperIndex).getViewType();
    }

    /**
     * Returns the first position whose element contains the page. A page that no element holds
     * throws an unchecked IllegalArgumentException, not IllegalSwiperIndexException.
     */
    public int getSwiperIndexForPublicationPageIndex(int requestedPublicationPageIndex) {
        for (int i = 0; i < swiperElements.size(); i++) {
            SwiperElement element = swiperElements.get(i);
            if (element.containsPage(requestedPublicationPageIndex)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No swiper index found for the given publication page index");
    }

    public int getSwiperIndexForInterstitialIndex(int interstitialIndex) {
        for (int i = 0; i < swiperElements.size(); i++) {
            SwiperElement element = swiperElements.get(i);
            // Only interstitial elements are matched, so a page element with the same index is
            // never returned.
            if (element.getViewType() == SwiperViewType.INTERSTITIAL && element.getInterstitialViewIndex() == interstitialIndex) {
                return i;
            }
        }
        throw new IllegalArgumentException("No swiper index found for the given interstitial index");
    }

    public View getInterstitialViewForSwiperPosition(int swiperIndex) throws IllegalSwiperIndexException {
        // Two failure modes: an out-of-range index throws the checked IllegalSwiperIndexException,
        // and a non-interstitial element throws IllegalArgumentException.
        if (isSwiperIndexOutOfBounds(swiperIndex)) {
            throw new IllegalSwiperIndexException(swiperIndex, getNbOfSwiperPositions());
        }
        SwiperElement element = swiperElements.get(swiperIndex);
        if (element.getViewType() != SwiperViewType.INTERSTITIAL) {
            throw new IllegalArgumentException("The swiper element at the given index is not an interstitial");
        }
        return publicationData.getInterstitialViewAfterPageIndex(element.getInterstitialViewIndex());
    }

    public int getInterstitialViewIndexForSwiperPosition(int swiperIndex) throws IllegalSwiperIndexException {
        if (isSwiperIndexOutOfBounds(swiperIndex)) {
            throw new IllegalSwiperIndexException(swiperIndex, getNbOfSwiperPositions());
        }
        SwiperElement element = swiperElements.get(swiperIndex);
        if (element.getViewType() != SwiperViewType.INTERSTITIAL) {
            throw new IllegalArgumentException("The swiper element at the given index is not an interstitial");
        }
        return element.getInterstitialViewIndex();
    }

    /**
     * Get the page data of the pdf pages shown at the swiper positions directly before and after the given one.
     *
     * @param swiperIndex for which to retrieve the neighbouring page data.
     * @return the page data of the previous swiper position's pages, followed by those of the next swiper position.
     */
    public List<PdfPageDataHolder> getNeighbouringPublicationPagesForSwiperPosition(int swiperIndex) {
        List<PdfPageDataHolder> pdfPageDataHolders = new ArrayList<>();
        int[] neighbouringPageIndices = getNeighbouringPageIndicesForSwiperPosition(swiperIndex);
        for (int neighbouringPageIndex : neighbouringPageIndices) {
            pdfPageDataHolders.add(getPage(neighbouringPageIndex));
        }
        return pdfPageDataHolders;
    }

    /**
     * Get all neighbouring pdf page indices with respect to swiperIndex.
     *
     * @param swiperIndex for which to retrieve the neighbouring page indices.
     * @return int array that contains the page indices of the swiper position before the given one, followed by those of the
     * swiper position after it. Positions that are out of bounds or hold no pdf page contribute nothing.
     */
    public int[] getNeighbouringPageIndicesForSwiperPosition(int swiperIndex) {
        // Positions -1 and size fall out of range and yield empty arrays, as do interstitial
        // neighbours. At position 0 only the next position's pages are returned, and an
        // interstitial is not looked past.
        int[] previousPageIndices = getPublicationPageIndicesForSwiperPosition(swiperIndex - 1);
        int[] nextPageIndices = getPublicationPageIndicesForSwiperPosition(swiperIndex + 1);

        // Previous pages come first, then next ones: previous [3, 4] and next [7] give [3, 4, 7].
        int[] mergedArray = new int[previousPageIndices.length + nextPageIndices.length];
        System.arraycopy(previousPageIndices, 0, mergedArray, 0, previousPageIndices.length);
        System.arraycopy(nextPageIndices, 0, mergedArray, previousPageIndices.length, nextPageIndices.length);

        return mergedArray;
    }

    public String getViewTagForSwiperPosition(int swiperIndex) throws IllegalSwiperIndexException {
        if (isSwiperIndexOutOfBounds(swiperIndex)) {
            throw new IllegalSwiperIndexException(swiperIndex, getNbOfSwiperPositions());
        }
        return swiperElements.get(swiperIndex).getViewTag();
    }

    public PdfPageDataHolder getPage(int pdfPageIndex) {
        return this.publicationData.getPage(pdfPageIndex);
    }

    /**
     * Get the page data of the pdf pages.
     *
     * @param swiperIndex for which to retrieve the page data.
     * @return the page data of the pdf pages for a given swiper index. In dual page mode: left page first, then right page.
     */
    public List<PdfPageDataHolder> getPublicationPagesForSwiperPosition(int swiperIndex) {
        List<PdfPageDataHolder> pdfPageDataHolders = new ArrayList<>();
        int[] publicationPageIndices = getPublicationPageIndicesForSwiperPosition(swiperIndex);
        for (int publicationPageIndex : publicationPageIndices) {
            pdfPageDataHolders.add(getPage(publicationPageIndex));
        }
        return pdfPageDataHolders;
    }

    /**
     * Get the indices of the pdf pages.
     *
     * @param swiperIndex for which to retrieve the page data.
     * @return the indices of the pdf pages for a given swiper index. In dual page mode: left page first, then right page.
     */
    public int[] getPublicationPageIndicesForSwiperPosition(int swiperIndex) {
        // Unlike the other lookups, an out-of-range index returns an empty array instead of
        // throwing. Neighbour queries rely on this at both ends.
        if (isSwiperIndexOutOfBounds(swiperIndex)) {
            return new int[0];
        }

        SwiperElement element = swiperElements.get(swiperIndex);
        SwiperViewType viewType = element.getViewType();

        switch (viewType) {
            case SINGLE_PAGE:
                return getSinglePagePublicationPageIndices(element);
            case DUAL_PAGE:
                return getDualPagePublicationPageIndices(element);
            // Interstitials and any other view type hold no pdf page.
            default:
                return new int[0];
        }
    }

    /**
     * Returns a valid int array containing the pdf page index of a single page swiper element.
     */
    private int[] getSinglePagePublicationPageIndices(SwiperElement element) {
        int singlePublicationPageIndex = element.getSinglePublicationPageIndex();
        // EMPTY_INDEX marks a missing page and is dropped, so callers never receive it as an
        // index.
        if (singlePublicationPageIndex == SwiperElement.EMPTY_INDEX) {
            return new int[0];
        }
        return new int[]{singlePublicationPageIndex};
    }

    /**
     * Returns a valid int array containing the pdf page indices of a dual page swiper element.
     */
    private int[] getDualPagePublicationPageIndices(SwiperElement element) {
        int leftPublicationPageIndex = element.getLeftPublicationPageIndex();
        int rightPublicationPageIndex = element.getRightPublicationPageIndex();
        if (leftPublicationPageIndex == SwiperElement.EMPTY_INDEX && rightPublicationPageIndex == SwiperElement.EMPTY_INDEX) {
            return new int[0];
        }
        // A one-element result no longer records which side it came from. The adapter re-places it
        // by checking whether it is pdf page 0.
        if (leftPublicationPageIndex == SwiperElement.EMPTY_INDEX) {
            return new int[]{rightPublicationPageIndex};
        }
        if (rightPublicationPageIndex == SwiperElement.EMPTY_INDEX) {
            return new int[]{leftPublicationPageIndex};
        }
        return new int[]{leftPublicationPageIndex, rightPublicationPageIndex};
    }

    private boolean isSwiperIndexOutOfBounds(int swiperIndex) {
        // Valid indices run from 0 to size - 1; an empty list makes every index out of bounds.
        return swiperIndex < 0 || swiperIndex >= swiperElements.size();
    }
}
