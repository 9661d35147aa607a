/*
 * Checks how CacheManager gives up cached page parts. Each clip call removes parts by page range,
 * by grid or by render range, and a removed part's decoded bitmap is recycled. dropped reads that
 * as one flag per part, in the order given. The cell and thumbnail helpers build parts with
 * page-normalised rectangles and put them in the cell cache or the thumbnail cache, and the clips
 * act on each cache separately.
 */
package pdfviewer.view.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.belrevik.ReactNativeSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pdfviewer.bitmaps.BitmapManager;
import pdfviewer.model.GridSize;
import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CacheManager cache = new CacheManager();
    private final BitmapManager bitmaps = new BitmapManager(Bitmap.Config.ARGB_8888);
    private String image;

    @Before
    public void writeImage() throws Exception {
        image = ReactNativeSide.writePng(folder.getRoot(), "part.png", 1, 1).getPath();
    }

    /** Caches the cell (row, col) of the page's n x n grid; a decoded image is recycled when given back. */
    private PagePart cell(int page, int n, int row, int col) {
        PagePart part = new PagePart(page, bitmaps.getFreeBitmapForFile(image),
                new RectF(col / (float) n, row / (float) n, (col + 1) / (float) n, (row + 1) / (float) n), false, n * n, row, col);
        cache.cachePart(part);
        return part;
    }

    private PagePart thumbnail(int page) {
        PagePart part = new PagePart(page, bitmaps.getFreeBitmapForFile(image), new RectF(0, 0, 1, 1), true, 1, 0, 0);
        cache.cacheThumbnail(part);
        return part;
    }

    private static String dropped(PagePart... parts) {
        StringBuilder flags = new StringBuilder();
        for (PagePart part : parts) {
            flags.append(part.getBitmap().isRecycled() ? 1 : 0);
        }
        return flags.toString();
    }

    private PagePart[] cellsThenThumbnailsOfFourPages() {
        return new PagePart[] {cell(0, 1, 0, 0), cell(1, 1, 0, 0), cell(2, 1, 0, 0), cell(3, 1, 0, 0),
                thumbnail(0), thumbnail(1), thumbnail(2), thumbnail(3)};
    }

    @Test
    public void clipActiveCacheToDropsOnlyTheCellsOfPagesOutsideTheRange() {
        PagePart[] parts = cellsThenThumbnailsOfFourPages();
        cache.clipActiveCacheTo(1, 2);
        // Pages 1 and 2 are kept, both ends included, so only the cells of pages 0 and 3 go, and
        // the thumbnails are untouched.
        assertEquals("10010000", dropped(parts));
        assertEquals(2, cache.getPdfCellsCacheSize());
        assertEquals(4, cache.getThumbCacheSize());
    }

    @Test
    public void clipThumbnailToDropsOnlyTheThumbnailsOfPagesOutsideTheRange() {
        PagePart[] parts = cellsThenThumbnailsOfFourPages();
        cache.clipThumbnailTo(1, 2);
        assertEquals("00001001", dropped(parts));
        assertEquals(4, cache.getPdfCellsCacheSize());
        assertEquals(2, cache.getThumbCacheSize());
    }

    @Test
    public void clipPageCacheToZoomDropsOldGridCellsThatTheCurrentGridCoversOrAllWhenWrapping() {
        PagePart[] parts = {cell(0, 2, 0, 0), cell(0, 2, 0, 1), cell(0, 2, 1, 0), cell(0, 2, 1, 1),
                cell(0, 3, 0, 0), cell(0, 3, 0, 1), cell(0, 3, 1, 0), cell(0, 3, 1, 1), cell(1, 2, 0, 0)};
        cache.clipPageCacheToZoom(0, 9, false);
        cache.clipPageCacheToZoom(1, 9, false);
        // With 9 as the current grid, only the 2 x 2 cell (0, 0), spanning 0 to 1/2, lies inside
        // the cached 3 x 3 cells, which span 0 to 2/3. Page 1 has no 3 x 3 cells, so its cell
        // stays.
        assertEquals("100000000", dropped(parts));
        assertEquals(8, cache.getPdfCellsCacheSize());
        // With the last argument true, every other-grid cell of page 0 goes, leaving its four 3 x
        // 3 cells.
        cache.clipPageCacheToZoom(0, 9, true);
        assertEquals("111100000", dropped(parts));
        assertEquals(4, cache.getPageParts(0).size());
    }

    @Test
    public void clipPdfCellCacheToRenderRangeDropsTheCellsOutsideTheRange() {
        PagePart[] parts = new PagePart[10];
        for (int i = 0; i < 9; i++) {
            parts[i] = cell(0, 3, i / 3, i % 3);
        }
        parts[9] = cell(1, 3, 2, 0);
        // Cells i = 0 to 8 sit at row i / 3 and column i % 3. Columns 1 to 2 and rows 0 to 1 are
        // kept, so the last four arguments read left, top, right, bottom. That drops column 0 and
        // row 2, five cells, while page 1's cell stays because only page 0 is clipped.
        cache.clipPdfCellCacheToRenderRange(0, new RenderRange(0, new GridSize(3, 3), 1, 0, 2, 1));
        assertEquals("1001001110", dropped(parts));
        assertEquals(5, cache.getPdfCellsCacheSize());
    }
}
