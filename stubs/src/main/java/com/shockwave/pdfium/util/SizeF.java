// Stands in for pdfium-android's native renderer, handing the work to Apache PDFBox.
package com.shockwave.pdfium.util;

/**
 * A size in floating point units.
 */
public class SizeF {

    /**
     * Unlike pdfium-android's SizeF, there is no equals here.
     */
    private final float width;
    private final float height;

    /**
     * Creates a size of the given width and height.
     */
    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the width.
     */
    public float getWidth() {
        return this.width;
    }

    /**
     * Returns the height.
     */
    public float getHeight() {
        return this.height;
    }
}
