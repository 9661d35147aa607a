// Stands in for pdfium-android's native renderer, handing the work to Apache PDFBox.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A document opened by {@link PdfiumCore}: the PDFBox document and the file descriptor it was read from.
 */
public class PdfDocument {

    final PDDocument pdf;
    final ParcelFileDescriptor fd;

    PdfDocument(PDDocument pdf, ParcelFileDescriptor fd) {
        this.pdf = pdf;
        this.fd = fd;
    }
}
