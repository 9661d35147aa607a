package pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import java.util.Arrays;

import pdfviewer.bitmaps.ManagedBitmap;

public class PagePart extends DrawableElement {

    /**
     * Page this part is a part of
     */
    public final int page;

    /**
     * Bitmap rendered
     */
    public final ManagedBitmap renderedBitmap;

    /**
     * Relative bounds
     */
    public final RectF pageRelativeBounds;

    /**
     * Thumbnail rendering indicator
     */
    public final boolean thumbnail;

    /**
     * Size of the grid that the page was split in.
     */
    public final int gridSize;

    /**
     * Row index in the part of the page grid
     */
    public final int rowIndex;

    /**
     * Col index in the part of the page grid
     */
    public final int colIndex;

    public PagePart(int page, ManagedBitmap renderedBitmap, RectF pageRelativeBounds, boolean thumbnail, int gridSize, int rowIndex, int colIndex) {
        this.page = page;
        this.renderedBitmap = renderedBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.gridSize = gridSize;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    /**
     * Parts are equal when they share a page and all four bounds differ by less than 0.0001. The
     * bitmap, thumbnail flag and grid indices are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PagePart)) return false;
        final double epsilon = 0.0001;
        final float differenceLeft, differenceRight, differenceTop, differenceBottom;

        PagePart other = (PagePart) o;

        differenceLeft = other.pageRelativeBounds.left - this.pageRelativeBounds.left;
        differenceRight = other.pageRelativeBounds.right - this.pageRelativeBounds.right;
        differenceTop = other.pageRelativeBounds.top - this.pageRelativeBounds.top;
        differenceBottom = other.pageRelativeBounds.bottom - this.pageRelativeBounds.bottom;

        return other.page == page
                && Math.abs(differenceLeft) < epsilon
                && Math.abs(differenceRight) < epsilon
                && Math.abs(differenceTop) < epsilon
                && Math.abs(differenceBottom) < epsilon;
    }

    /**
     * Hashing only the page keeps parts that are equal under the epsilon in the same bucket.
     * Bounds within epsilon could still hash differently.
     */
    @Override
    public int hashCode() {
        // equals compares the bounds within an epsilon and not the thumbnail flag
        return Arrays.hashCode(new Object[]{
                page
        });
    }

    /**
     * This compares only the sizes of the two parts, not their positions. Same-sized parts
     * anywhere give 0. For example, 0.5x0.5 against 0.25x0.5 gives 0.25.
     */
    public double distanceTo(PagePart other) {
        float firstWidth = this.pageRelativeBounds.right - this.pageRelativeBounds.left;  // width
        float firstHeight = this.pageRelativeBounds.bottom - this.pageRelativeBounds.top;  // height
        float secondWidth = other.pageRelativeBounds.right - other.pageRelativeBounds.left;  // width
        float secondHeight = other.pageRelativeBounds.bottom - other.pageRelativeBounds.top;  // height
        return Math.sqrt(Math.pow((secondWidth - firstWidth), 2) + Math.pow((secondHeight - firstHeight), 2));
    }

    @Override
    public String toString() {
        return "PagePart{" +
                "page=" + page +
                ", thumbnail=" + thumbnail +
                ", pageRelativeBounds=" + pageRelativeBounds +
                '}';
    }

    public void recycle() {
        renderedBitmap.recycle();
    }

    @Override
    public Bitmap getBitmap() {
        return this.renderedBitmap.getBitmap();
    }

    /**
     * RectF.intersects uses strict comparisons, so parts that only touch at an edge do not count.
     * The page number is not checked.
     */
    public boolean intersects(RectF bounds) {
        return this.pageRelativeBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Draw the {code renderedBitmap} on the given {@see Canvas} at the given x and y coordinates.
     * This method does not modify the original bitmap.
     *
     * @param pageSize the size of the pdf page unscaled.
     */
    public void drawToCanvas(Canvas canvasHost, float pageX, float pageY, SizeF pageSize) {
        // A missing page size skips the draw silently.
        if (pageSize == null) {
            return;
        }

        // Relative bounds are scaled to pixels. For example, a bounds width of 0.5 on a 1000 px
        // page draws 500 px wide, and left 0.25 starts at pageX + 250.
        float renderedPageWidthInPixels = this.pageRelativeBounds.width() * pageSize.getWidth();
        float renderedPageHeightInPixels = this.pageRelativeBounds.height() * pageSize.getHeight();

        float xDrawPosition = pageX + this.pageRelativeBounds.left * pageSize.getWidth();
        float yDrawPosition = pageY + this.pageRelativeBounds.top * pageSize.getHeight();

        super.draw(canvasHost, xDrawPosition, yDrawPosition, renderedPageWidthInPixels, renderedPageHeightInPixels);
    }

}
