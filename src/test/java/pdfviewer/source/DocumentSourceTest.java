/*
 * Checks that ProgressiveDocumentSource serves a page only once its file has arrived. Before that,
 * opening gives null and the size is zero. onPageAvailable then notifies observers with the page
 * index, and later opens return one cached document.
 */
package pdfviewer.source;

import static org.junit.Assert.*;

import android.util.SparseArray;

import com.belrevik.ReactNativeSide;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pdfviewer.model.Enrichment;

@RunWith(RobolectricTestRunner.class)
public class DocumentSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageWithoutFileGivesNoDocumentAndZeroSizeUntilItsFileArrives() throws Exception {
        PdfiumCore pdfium = new PdfiumCore(RuntimeEnvironment.getApplication());
        ProgressiveDocumentSource source = new ProgressiveDocumentSource(2, new SparseArray<Double>(), new HashMap<Integer, ArrayList<Enrichment>>());
        final List<Integer> arrived = new ArrayList<>();
        // The observer records only source arrivals and ignores thumbnail notices.
        source.observe(new DynamicDocumentObserver() {
            @Override
            public void onPageSourceBecameAvailable(int pageIndex) {
                arrived.add(pageIndex);
            }

            @Override
            public void onPageThumbnailBecameAvailable(int pageIndex) {
            }
        });
        assertNull(source.openPageFile(pdfium, 0));
        Size size = source.getPageSize(pdfium, 0);
        assertEquals(0, size.getWidth() + size.getHeight());

        source.onPageAvailable(0, ReactNativeSide.writePdf(folder.getRoot(), "1.pdf"));
        assertEquals(Arrays.asList(0), arrived);
        PdfDocument document = source.openPageFile(pdfium, 0);
        assertNotNull(document);
        // The second open returns the same instance, so the page file is opened once and then
        // reused.
        assertSame(document, source.openPageFile(pdfium, 0));
        size = source.getPageSize(pdfium, 0);
        // PdfiumCore gives pixels as points times the display's densityDpi over 72, truncated to
        // whole numbers.
        assertEquals(Arrays.asList(1333, 1777), Arrays.asList(size.getWidth(), size.getHeight()));
        // Page 1 never received a file, so it still cannot be opened.
        assertNull(source.openPageFile(pdfium, 1));
        // Closes the source with the same core that opened its document.
        source.close(pdfium);
    }
}
