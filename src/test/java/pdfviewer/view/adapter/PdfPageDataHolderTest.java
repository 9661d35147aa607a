/*
 * Checks how PdfPageDataHolder fits a PDF page into a target size and splits the zoomed page into
 * a grid of render cells. It also checks what share of the page and of the view the visible area
 * covers. The shared holder is reset by setPageSize at the start of each case. setVisibleArea
 * takes the zoom, the page's rectangle on screen and the view rectangle.
 */
package pdfviewer.view.adapter;

import static org.junit.Assert.*;

import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pdfviewer.model.RenderRange;

@RunWith(RobolectricTestRunner.class)
public class PdfPageDataHolderTest {

    private final PdfPageDataHolder page = new PdfPageDataHolder(2, 512, 1, null);

    @Test
    public void pageSizeFitsTheTargetKeepingItsRatioOrFillsTheWidth() {
        // Target 320 x 414. The 600 x 800 page has ratio 0.75 and is held to the height 414,
        // giving width 414 × 0.75 = 310.5. The 800 x 600 page is held to the width 320, giving
        // height 240.
        assertSize(310.5f, 414, new SizeF(600, 800), false);
        assertSize(320, 240, new SizeF(800, 600), false);
        // Filling the width gives 320 × 800 / 600 = 426.67, taller than the 414 target. A zero
        // page size falls back to the target itself.
        assertSize(320, 426.67f, new SizeF(600, 800), true);
        assertSize(320, 414, new SizeF(0, 0), false);
    }

    @Test
    public void renderRangeHoldsTheCellsOfTheZoomedGridThatTheVisibleAreaTouches() {
        page.setPageSize(new SizeF(512, 1024), 512, 1024, false);
        RectF view = new RectF(0, 0, 512, 1024);
        assertFalse(page.setVisibleArea(1, new RectF(0, 0, 512, 1024), view));
        // At zoom 1 the 512 x 1024 page is one column of two rows, and with the whole page in view
        // both rows are touched.
        assertRange(1, 2, 0, 0, 0, 1);
        // Zoom 2: a 2x4 grid of 512 px cells; the view shows the right half, from a quarter to three quarters down.
        assertTrue(page.setVisibleArea(2, new RectF(-512, -512, 512, 1536), view));
        // On screen the page spans x −512 to 512, so the view's 0 to 512 covers column 1. It spans
        // y −512 to 1536, so the view's 0 to 1024 covers rows 1 and 2 of the four.
        assertRange(2, 4, 1, 1, 1, 2);
        assertEquals(8, page.getTotalNbCellsInGrid());
        // Cell height is one over the four rows.
        assertEquals(0.25f, page.getRenderRange().getNormalizedCellHeight(), 0);
        assertFalse(page.setVisibleArea(2, new RectF(-512, -512, 512, 1536), view));
        page.setVisibleArea(2, new RectF(512, 0, 1536, 2048), view);
        // The page now lies right of the view's 512 edge, so no cell is in range.
        assertEquals(0, page.getRenderRange().getNbCells());
    }

    @Test
    public void visiblePercentagesCountOnlyThePartInsideTheView() {
        page.setPageSize(new SizeF(400, 400), 400, 400, false);
        RectF view = new RectF(0, 0, 800, 400);
        page.setVisibleArea(1, new RectF(600, 0, 1000, 400), view);
        // The page spans 600 to 1000 and the view ends at 800, so the page's left half, 200 of its
        // 400, is visible.
        assertEquals(new RectF(0, 0, 0.5f, 1), page.getVisibleAreaNormalized());
        assertEquals(new RectF(600, 0, 800, 400), page.getVisibleArea());
        assertEquals(50, page.getVisibleAreaPercentage(), 1e-3);
        // That half is 200 x 400 = 80 000 px² of the view's 800 x 400 = 320 000, a quarter of the
        // view.
        assertEquals(25, page.getViewContainsPagePercentage(), 1e-3);
        page.setVisibleArea(1, new RectF(800, 0, 1200, 400), view);
        // A page that only touches the view's edge counts as having no visible area.
        assertEquals(0, page.getVisibleAreaPercentage(), 0);
        assertEquals(0, page.getViewContainsPagePercentage(), 0);
        assertFalse(page.getVisiblePart().isVisible());
    }

    private void assertSize(float width, float height, SizeF pdfSize, boolean fitWidth) {
        page.setPageSize(pdfSize, 320, 414, fitWidth);
        assertEquals(width, page.getScreenAdjustedPageSize().getWidth(), 0.01);
        assertEquals(height, page.getScreenAdjustedPageSize().getHeight(), 0.01);
    }

    private void assertRange(int cols, int rows, int left, int top, int right, int bottom) {
        RenderRange range = page.getRenderRange();
        assertEquals(cols * rows, range.getGridSize());
        assertEquals(1f / cols, range.getNormalizedCellWidth(), 0);
        assertArrayEquals(new int[]{left, top, right, bottom}, new int[]{range.getLeftRenderColumnIndex(),
                range.getTopRenderRowIndex(), range.getRightRenderColumnIndex(), range.getBottomRenderRowIndex()});
    }
}
