// Stands in for pdfium-android's native renderer, handing the work to Apache PDFBox.
package com.shockwave.pdfium.util;

/**
 * A size in whole pixels.
 */
public class Size {

    /**
     * Unlike pdfium-android's Size, there is no equals here.
     */
    private final int width;
    private final int height;

    /**
     * Creates a size of the given width and height.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the width.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Returns the height.
     */
    public int getHeight() {
        return this.height;
    }
}
