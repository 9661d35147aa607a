package pdfviewer.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;

import com.shockwave.pdfium.util.SizeF;

import pdfviewer.exception.IllegalEnrichmentException;
import pdfviewer.listener.Callbacks;
import pdfviewer.util.FileUtils;

/**
 * This class represents an enrichment to be rendered on a PDF page.
 * Its coordinates are relative to the page.
 */
public class Enrichment extends DrawableElement {

    /**
     * Scale applied to the enrichment image size before drawing it on the page.
     */
    private static final float ENRICHMENT_IMAGE_SCALE_FACTOR = 0.5f;
    private static final String TAG = "Enrichment";
    private final float pagePositionXCoordinate;
    private final float pagePositionYCoordinate;
    private final float alignmentYCoordinate;
    private final float alignmentXCoordinate;

    private final String assetPath;
    private final Context context;

    /**
     * The bitmap representing the enrichment.
     * If null, it means it is not loaded yet.
     */
    private Bitmap enrichmentBitmap;
    private Callbacks callbacks;

    /**
     * Constructor. The parameters are relative to a PDF page.
     * @param context Asset loading context.
     * @param pagePositionXCoordinate The normalized x position of the enrichment in the PDF page.
     * @param pagePositionYCoordinate The normalized y position of the enrichment in the PDF page.
     * @param alignmentXCoordinate The alignment of the enrichment :  0 means left, 0.5 means center, 1 means right.
     * @param alignmentYCoordinate The alignment of the enrichment :  0 means top, 0.5 means center, 1 means bottom.
     * @param assetPath The path of the image to render, as stored in the assets folder.
     * @throws IllegalEnrichmentException thrown when one of the input parameters isn't valid.
     */
    public Enrichment(Context context, float pagePositionXCoordinate, float pagePositionYCoordinate, float alignmentXCoordinate, float alignmentYCoordinate, String assetPath) throws IllegalEnrichmentException {
        // Validation runs before any field is set, so an invalid enrichment is never constructed.
        Enrichment.validateEnrichmentData(context, pagePositionXCoordinate, pagePositionYCoordinate, alignmentXCoordinate, alignmentYCoordinate, assetPath);

        this.pagePositionXCoordinate = pagePositionXCoordinate;
        this.pagePositionYCoordinate = pagePositionYCoordinate;
        this.alignmentXCoordinate = alignmentXCoordinate;
        this.alignmentYCoordinate = alignmentYCoordinate;
        this.assetPath = assetPath;
        this.context = context;
    }

    public void drawToCanvas(Canvas canvasHost, float pageDrawPositionXPx, float pageDrawPositionYPx, SizeF pageSize) {
        // Don't draw any enrichment on a page which has invalid size.
        if ((pageSize == null) || ((pageSize.getWidth() == 0) && (pageSize.getHeight() == 0))) {
            Log.w(TAG, "Not drawing enrichment on a page with null or 0 size: " + pageSize);
            return;
        }

        // We have to load the target image bitmap, because it has to scale to the size of the PDF.
        Bitmap enrichmentBitmap = this.getBitmap();
        if (enrichmentBitmap == null) {
            Log.e(TAG, "Failed to load enrichment Bitmap with path " + assetPath);
            return;
        }

        // The bitmap size is in DP, while the page size is in pixels, I have to convert it.
        final float bitmapWidthPixels = Enrichment.convertDpToPixel(enrichmentBitmap.getWidth() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);
        final float bitmapHeightPixels = Enrichment.convertDpToPixel(enrichmentBitmap.getHeight() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);

        // The alignment shifts the image relative to its anchor point. With the page at x=100,
        // page width 800 and position 0.25, the anchor is at 300. A 100 px wide image with
        // alignment 0.5 is then centred, so its left edge is at 250.
        final float drawPositionX = this.getPageDrawPositionX(pageDrawPositionXPx, pageSize) - this.alignmentXCoordinate * bitmapWidthPixels;
        final float drawPositionY = this.getPageDrawPositionY(pageDrawPositionYPx, pageSize) - this.alignmentYCoordinate * bitmapHeightPixels;

        super.draw(canvasHost, drawPositionX, drawPositionY, bitmapWidthPixels, bitmapHeightPixels);
    }


    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The normalized coordinate is scaled by the page size in pixels, so 0 is the page's left edge
     * and 1 its right edge. pageSize must be non-null.
     */
    public float getPageDrawPositionX(float pageDrawPositionXPx, SizeF pageSize) {
        return pageDrawPositionXPx + this.pagePositionXCoordinate * pageSize.getWidth();
    }

    public float getPageDrawPositionY(float pageDrawPositionYPx, SizeF pageSize) {
        return pageDrawPositionYPx + this.pagePositionYCoordinate * pageSize.getHeight();
    }

    private static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Load a bitmap from given asset path.
     * @return the bitmap loaded.
     */
    private Bitmap loadEnrichmentBitmap() {
        return FileUtils.getBitmapFromPath(this.context, this.assetPath, this.callbacks);
    }

    /**
     * Return the bitmap for this enrichment, loading it if needed.
     * @return the enrichment bitmap, or null if it could not be loaded.
     */
    @Override
    Bitmap getBitmap() {
        if ((enrichmentBitmap == null) || (enrichmentBitmap.isRecycled())) {
            enrichmentBitmap = loadEnrichmentBitmap();
        }
        return enrichmentBitmap;
    }

    /**
     * The checks stop at the first failure, so only one cause is reported, and the order decides
     * which one.
     */
    private static void validateEnrichmentData(Context context, float pagePositionXCoordinate, float pagePositionYCoordinate, float alignmentXCoordinate, float alignmentYCoordinate, String assetPath) throws IllegalEnrichmentException {
        final String uniqueCause;

        if (context == null) {
            uniqueCause = "null context";

        } else if (isInvalidCoordinateValue(pagePositionXCoordinate)) {
            uniqueCause = "Invalid page position x coordinate";

        } else if (isInvalidCoordinateValue(pagePositionYCoordinate)) {
            uniqueCause = "Invalid page position y coordinate";

        } else if (assetPath.length() == 0) {
            uniqueCause = "Empty asset path";

        } else if (isInvalidCoordinateValue(alignmentXCoordinate)) {
            uniqueCause = "Invalid alignment x coordinate";

        } else if (isInvalidCoordinateValue(alignmentYCoordinate)) {
            uniqueCause = "Invalid alignment y coordinate";

        } else {
            uniqueCause = null;
        }

        if (uniqueCause != null) {
            throw new IllegalEnrichmentException(uniqueCause, assetPath, pagePositionXCoordinate, pagePositionYCoordinate, alignmentXCoordinate, alignmentYCoordinate);
        }
    }

    private static boolean isInvalidCoordinateValue(float coordinate) {
        // Both ends of the range [0, 1] are valid. NaN must be tested explicitly, because every
        // comparison with NaN is false and would let it pass.
        return Float.isNaN(coordinate) || (coordinate < 0) || (coordinate > 1);
    }
}
