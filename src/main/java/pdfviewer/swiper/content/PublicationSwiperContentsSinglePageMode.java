package pdfviewer.swiper.content;

import java.util.LinkedList;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.InterstitialSwiperElement;
import pdfviewer.swiper.content.swiperElements.SinglePageSwiperElement;
import pdfviewer.swiper.content.swiperElements.SwiperElement;

public class PublicationSwiperContentsSinglePageMode extends PublicationSwiperContents {

    public PublicationSwiperContentsSinglePageMode(final PublicationData publicationData) {
        super(publicationData, generateSwiperElements(publicationData));
    }

    /**
     * Creates a new LinkedList with references to SwiperElement objects for the available pdf pages and interstitial views. In this particular case,
     * the page elements are SinglePageSwiperElement objects.
     *
     * @param publicationData related to the swiper view.
     */
    private static LinkedList<SwiperElement> generateSwiperElements(final PublicationData publicationData) {
        LinkedList<SwiperElement> swiperElements = new LinkedList<>();
        int nbOfPublicationPages = publicationData.getNbOfPublicationPages();

        if (nbOfPublicationPages == 0) {
            return swiperElements;
        }

        /*
         * Define PDF pages
         */
        for (int i = 0; i < nbOfPublicationPages; i++) {
            swiperElements.add(new SinglePageSwiperElement(i));
        }

        /*
         * Define interstitial views
         */
        int interstitialsAddedCount = 0;
        for (int interstitialIndex : publicationData.getSortedPageNumbersAfterWhichIsAnInterstitial()) {
            if (interstitialIndex % 2 == 0 || interstitialIndex <= 0 || interstitialIndex >= nbOfPublicationPages + 1) {
                continue;
            }

            InterstitialSwiperElement swiperElement = new InterstitialSwiperElement(interstitialIndex);
            swiperElements.add(interstitialIndex + interstitialsAddedCount, swiperElement);
            interstitialsAddedCount++;
        }

        return swiperElements;
    }
}
