package pdfviewer.swiper.content;

import java.util.LinkedList;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.DualPageSwiperElement;
import pdfviewer.swiper.content.swiperElements.InterstitialSwiperElement;
import pdfviewer.swiper.content.swiperElements.SwiperElement;

public class PublicationSwiperContentsDualPageMode extends PublicationSwiperContents {

    public PublicationSwiperContentsDualPageMode(final PublicationData publicationData) {
        super(publicationData, generateSwiperElements(publicationData));
    }

    /**
     * Creates a new LinkedList with references to SwiperElement objects for the available pdf pages and interstitial views. In this particular case,
     * the page elements are DualPageSwiperElement objects.
     *
     * @param publicationData related to the swiper view.
     * @return LinkedList of SwiperElement objects with the pages paired as (left, right):
     * [ [-1,0], [1,2], [3,4], ... ], ending in a left-only element when one page is left over, with interstitials inserted in between.
     */
    private static LinkedList<SwiperElement> generateSwiperElements(final PublicationData publicationData) {
        LinkedList<SwiperElement> swiperElements = new LinkedList<>();
        int nbOfPublicationPages = publicationData.getNbOfPublicationPages();

        if (nbOfPublicationPages == 0) {
            return swiperElements;
        }

        /*
         * First pdf page needs its own swiper element view, which is of the type right page.
         * This as the left page contains no pdf page, only the right page contains our first pdf page.
         */
        swiperElements.add(DualPageSwiperElement.createRightPageSwiperElement(0));

        /*
         * The following loop adds all remaining pdf pages.
         */
        int i = 1;
        while (i < nbOfPublicationPages) {
            DualPageSwiperElement swiperElement;

            if (i < nbOfPublicationPages - 1) {
                swiperElement = DualPageSwiperElement.createDualPageSwiperElement(i, i + 1);
            } else {
                swiperElement = DualPageSwiperElement.createLeftPageSwiperElement(i);
            }
            swiperElements.add(swiperElement);
            i += 2;
        }

        /*
         * The remaining swiper elements added are the interstitial views. They are already sorted, so all we need to do at this point
         * is make sure that they are added at the correct relative position.
         */
        int interstitialsAddedCount = 0;
        for (int interstitialIndex : publicationData.getSortedPageNumbersAfterWhichIsAnInterstitial()) {
            if (interstitialIndex % 2 == 0 || interstitialIndex <= 0 || interstitialIndex >= nbOfPublicationPages + 1) {
                continue;
            }

            InterstitialSwiperElement swiperElement = new InterstitialSwiperElement(interstitialIndex);
            swiperElements.add(interstitialIndex / 2 + interstitialsAddedCount + 1, swiperElement);
            interstitialsAddedCount++;
        }

        return swiperElements;
    }

}
