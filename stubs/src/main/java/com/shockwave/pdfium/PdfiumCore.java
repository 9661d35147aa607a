// Stands in for pdfium-android's native renderer, handing the work to Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens, measures and renders PDF documents, one at a time like pdfium.
 */
public class PdfiumCore {

    private final int densityDpi;

    /**
     * Creates a core that gives page sizes in pixels at the context's screen density.
     */
    public PdfiumCore(Context context) {
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the PDF of the file descriptor, which stays open until {@link #closeDocument}.
     *
     * @throws IOException when the file cannot be read or is not a PDF
     */
    public synchronized PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(fd.getFileDescriptor()))), fd);
    }

    /**
     * Opens a page of the document and returns its handle.
     *
     * @throws IndexOutOfBoundsException when the document has no such page
     */
    public synchronized long openPage(PdfDocument doc, int pageIndex) {
        doc.pdf.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * Returns the size of a page in pixels at the screen density (points × densityDpi / 72).
     */
    public synchronized Size getPageSize(PdfDocument doc, int index) {
        SizeF points = pointSize(doc.pdf.getPage(index));
        return new Size((int) (points.getWidth() * this.densityDpi / 72), (int) (points.getHeight() * this.densityDpi / 72));
    }

    /**
     * Fills the drawn area of the bitmap white and draws the whole page into it, scaled to
     * drawSizeX × drawSizeY with its top-left corner at startX, startY (negative to draw a part of the page).
     */
    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                              int drawSizeX, int drawSizeY, final boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(startX, startY, drawSizeX, drawSizeY);
        graphics.translate(startX, startY);
        SizeF points = pointSize(doc.pdf.getPage(pageIndex));
        PDFRenderer renderer = new PDFRenderer(doc.pdf);
        renderer.setAnnotationsFilter(new AnnotationFilter() {
            @Override
            public boolean accept(PDAnnotation annotation) {
                return renderAnnot;
            }
        });
        try {
            renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / points.getWidth(), drawSizeY / points.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Closes the document and its file descriptor.
     */
    public synchronized void closeDocument(PdfDocument doc) {
        try {
            doc.pdf.close();
            doc.fd.close();
        } catch (IOException e) {
            // pdfium ignores a failed close as well
        }
    }

    private static SizeF pointSize(PDPage page) {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new SizeF(turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }
}
