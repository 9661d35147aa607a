/*
 * Checks two things about BitmapManager. A request with a width or height below one throws, and
 * PdfFile passes that error on when it arises during a page render. A bitmap given back with
 * recycle is handed out again once, and only for a request of exactly the same width and height.
 */
package pdfviewer.bitmaps;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.belrevik.ReactNativeSide;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.exception.PageRenderingException;
import pdfviewer.model.Enrichment;
import pdfviewer.source.ProgressiveDocumentSource;
import pdfviewer.view.helper.PdfFile;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizeBelowOneThrowsAndBecomesAPageError() throws Exception {
        BitmapManager bitmaps = new BitmapManager(Bitmap.Config.ARGB_8888);
        // Zero in either dimension must throw, so width and height are each checked on their own.
        for (int[] size : new int[][] {{0, 1}, {1, 0}}) {
            try {
                bitmaps.getFreeBitmap(size[0], size[1]);
                fail();
            } catch (InvalidSizeManagedBitmapException expected) {
            }
        }
        ProgressiveDocumentSource source = new ProgressiveDocumentSource(1, new SparseArray<Double>(), new HashMap<Integer, ArrayList<Enrichment>>());
        source.onPageAvailable(0, ReactNativeSide.writePdf(folder.getRoot(), "1.pdf"));
        PdfFile pdfFile = new PdfFile(new PdfiumCore(RuntimeEnvironment.getApplication()), source, null, Bitmap.Config.ARGB_8888);
        try {
            // With these arguments the requested bitmap falls below one pixel, and PdfFile is
            // expected to wrap that error in a PageRenderingException that carries page 0 and the
            // original cause.
            pdfFile.renderPageBitmap(0, 10, 0, new Rect(0, 0, 100, 100));
            fail();
        } catch (PageRenderingException e) {
            assertEquals(0, e.getPage());
            assertTrue(e.getCause() instanceof InvalidSizeManagedBitmapException);
        }
        pdfFile.dispose();
    }

    @Test
    public void givenBackBitmapIsLentAgainOnceForTheSameSize() throws Exception {
        BitmapManager bitmaps = new BitmapManager(Bitmap.Config.RGB_565);
        ManagedBitmap lent = bitmaps.getFreeBitmap(10, 20);
        assertEquals(Bitmap.Config.RGB_565, lent.getBitmap().getConfig());
        lent.recycle();
        // A second recycle must not pool the bitmap twice, which the last assertion checks.
        lent.recycle();
        // Sizes are matched exactly, so the swapped 20 x 10 request gets a new bitmap rather than
        // the pooled 10 x 20 one.
        assertNotSame(lent.getBitmap(), bitmaps.getFreeBitmap(20, 10).getBitmap());
        assertSame(lent.getBitmap(), bitmaps.getFreeBitmap(10, 20).getBitmap());
        // The previous request took the pooled bitmap, so this one gets a fresh bitmap.
        assertNotSame(lent.getBitmap(), bitmaps.getFreeBitmap(10, 20).getBitmap());
    }
}
