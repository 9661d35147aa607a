package pdfviewer.bitmaps;

/**
 * Thrown when a bitmap is asked for with a width or a height below 1.
 */
public class InvalidSizeManagedBitmapException extends Exception {

    public InvalidSizeManagedBitmapException(int width, int height) {
        super("Invalid bitmap size " + width + "x" + height);
    }
}
