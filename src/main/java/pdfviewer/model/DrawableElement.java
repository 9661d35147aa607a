package pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * Root of the elements of the pdf document that can be drawn on the canvas.
 */
public abstract class DrawableElement {

    private static String TAG = "DrawableElement";

    /**
     * The bitmap representing this element.
     *
     * @return the bitmap to draw, or null if none is available.
     */
    abstract Bitmap getBitmap();

    /**
     * Draw the bitmap of this element on the given {@see Canvas} into the rectangle at the given position and size.
     *
     * @param canvasHost the host where the bitmap should be rendered.
     * @param xDrawPosition the left coordinate of the destination rectangle.
     * @param yDrawPosition the top coordinate of the destination rectangle.
     * @param drawWidthInPixels the width of the destination rectangle.
     * @param drawHeightInPixels the height of the destination rectangle.
     */
    protected void draw(Canvas canvasHost, float xDrawPosition, float yDrawPosition, float drawWidthInPixels, float drawHeightInPixels) {

        Bitmap bitmap = this.getBitmap();

        // Null and recycled cases are logged and skipped rather than thrown, so the caller never
        // gets an exception from them.
        if (canvasHost == null) {
            Log.e(TAG,"Trying to draw on null canvas");
            return;
        }
        if (bitmap == null) {
            Log.e(TAG, "Trying to draw null bitmap");
            return;
        }
        // Drawing a recycled bitmap makes Canvas throw, so it is filtered out here.
        if (bitmap.isRecycled()) {
            Log.e(TAG, "Trying to use recycled bitmap for drawing");
            return;
        }

        // The whole bitmap is stretched into dst, so the drawn aspect ratio follows the
        // destination size, not the bitmap's.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(xDrawPosition, yDrawPosition, xDrawPosition + drawWidthInPixels, yDrawPosition + drawHeightInPixels);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Filtering smooths the bitmap when it is scaled up or down to fit dst.
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvasHost.drawBitmap(bitmap, src, dst, paint);
    }
}
