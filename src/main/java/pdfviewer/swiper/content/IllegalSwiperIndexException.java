/*
 * Checked exception whose message reports a requested index outside the half-open range [0,
 * maxPossibleIndex).
 */
package pdfviewer.swiper.content;

public class IllegalSwiperIndexException extends Exception {
    public IllegalSwiperIndexException(int requestedSwiperIndex, int maxPossibleIndex) {
        super("The requested swiper index " + requestedSwiperIndex + " is out of bounds. Should be in [0, " + maxPossibleIndex + ").");
    }
}
