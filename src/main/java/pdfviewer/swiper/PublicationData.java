package pdfviewer.swiper;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.source.DocumentSource;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.PdfPageDataHolder;

/*
 * Responsible for supplying data around the pages and interstitials in a publication
 */
public class PublicationData {

    //interstitial provider. If null, will return no interstitials
    private final InterstitialsProvider interstitialsProvider;

    private final List<PdfPageDataHolder> pages;

    /**
     * Contains all the data needed to display the pdf pages of a publication.
     *
     * @param pdfDocument   A valid pdf document.
     * @param pdfViewerSettings    The view settings.
     * @param interstitialsProvider The Interstitials provider. Can be null if there are no interstitials.
     */
    public PublicationData(final DocumentSource pdfDocument,
                           final PdfViewerSettings pdfViewerSettings,
                           final InterstitialsProvider interstitialsProvider) {
        this.interstitialsProvider = interstitialsProvider;
        pages = new ArrayList<>();
        for (int i = 0; i < pdfDocument.getPageCount(); i++) {
            pages.add(new PdfPageDataHolder(i, pdfViewerSettings.partSize, pdfViewerSettings.gridScaleDivider, pdfDocument));
        }
    }

    public PdfPageDataHolder getPage(final int index) {
        try {
            return pages.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public int getNbOfPublicationPages() {
        return pages.size();
    }

    public List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial() {
        return interstitialsProvider == null
                ? new ArrayList<>()
                : interstitialsProvider.getSortedPageNumbersAfterWhichIsAnInterstitial();
    }

    public View getInterstitialViewAfterPageIndex(final int publicationPageIndex) {
        return interstitialsProvider == null
                ? null
                : interstitialsProvider.getInterstitialAfterPageIndex(publicationPageIndex);
    }

    public String getImpressionIntentAction() {
        return interstitialsProvider == null
                ? ""
                : interstitialsProvider.getImpressionIntentAction();
    }

    public String getImpressionIntentViewIdKey() {
        return interstitialsProvider == null
                ? ""
                : interstitialsProvider.getImpressionIntentViewIdKey();
    }
}
