package pdfviewer.bitmaps;

import android.graphics.Bitmap;

/**
 * A bitmap lent out by a {@link BitmapManager}.
 */
public class ManagedBitmap {

    private final Bitmap bitmap;
    private final BitmapManager bitmapManager;

    ManagedBitmap(Bitmap bitmap, BitmapManager bitmapManager) {
        this.bitmap = bitmap;
        this.bitmapManager = bitmapManager;
    }

    /**
     * @return the bitmap lent out.
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Gives the bitmap back to its manager, to be reused or freed. It must not be used afterwards.
     */
    public void recycle() {
        this.bitmapManager.giveBack(this.bitmap);
    }
}
