package pdfviewer.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lends the bitmaps that pages are rendered into, and reuses those given back.
 */
public class BitmapManager {

    private static final int MAX_FREE_BITMAPS = 16;

    private final Bitmap.Config bitmapConfig;
    private final List<Bitmap> freeBitmaps = new ArrayList<>();

    public BitmapManager(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Lends a bitmap of the given size, reusing one given back when there is one.
     *
     * @throws InvalidSizeManagedBitmapException for a width or a height below 1.
     */
    public synchronized ManagedBitmap getFreeBitmap(int width, int height) throws InvalidSizeManagedBitmapException {
        if (width < 1 || height < 1) {
            throw new InvalidSizeManagedBitmapException(width, height);
        }
        Iterator<Bitmap> it = this.freeBitmaps.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                it.remove();
                return new ManagedBitmap(bitmap, this);
            }
        }
        return new ManagedBitmap(Bitmap.createBitmap(width, height, this.bitmapConfig), this);
    }

    /**
     * Lends the image decoded from a file.
     *
     * @return the image, or null when the file cannot be decoded.
     */
    public ManagedBitmap getFreeBitmapForFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = this.bitmapConfig;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new ManagedBitmap(bitmap, this);
    }

    synchronized void giveBack(Bitmap bitmap) {
        if (this.freeBitmaps.contains(bitmap)) {
            return;
        }
        if (bitmap.isMutable() && !bitmap.isRecycled() && this.freeBitmaps.size() < MAX_FREE_BITMAPS) {
            this.freeBitmaps.add(bitmap);
        } else {
            bitmap.recycle();
        }
    }
}
