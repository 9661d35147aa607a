package pdfviewer.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The page of an interstitial: a container of the view that the host gave for it.
 */
public class InterstitialView extends FrameLayout {

    public InterstitialView(Context context) {
        super(context);
    }

    /**
     * Shows the interstitial's view, taking it out of any former parent.
     */
    public void addInterstitialChildView(View interstitialView) {
        if (interstitialView.getParent() instanceof ViewGroup) {
            ((ViewGroup) interstitialView.getParent()).removeView(interstitialView);
        }
        removeAllViews();
        addView(interstitialView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
