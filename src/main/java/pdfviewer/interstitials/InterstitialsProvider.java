package pdfviewer.interstitials;

import android.view.View;

import java.util.List;

/**
 * Defines the behaviour and functions that an object should provide in order to insert interstitials between the pdf pages.
 */
public interface InterstitialsProvider {

    public View getInterstitialAfterPageIndex(int gridIndex);

    public int getNbOfInterstitials();

    public String getImpressionIntentAction();

    public String getImpressionIntentViewIdKey();

    public List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial();

}
