/*
 * Pairs each swiper view kind with a fixed integer code, held in viewType.
 */
package pdfviewer.swiper.content;

public enum SwiperViewType {
    SINGLE_PAGE(0),
    DUAL_PAGE(1),
    INTERSTITIAL(2);

    public final int viewType;

    SwiperViewType(int viewType) {
        this.viewType = viewType;
    }
}
