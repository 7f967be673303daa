// Stand-in for the PDF viewer's renderer, pdfium-android, whose native code loads on Android
// devices only. pdfbox-android reads the real page count and page sizes; pages are not drawn.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /** Reads the document and closes the descriptor. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (ParcelFileDescriptor owned = fd) {
            return read(PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password));
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(PDDocument.load(data, password));
    }

    private static PdfDocument read(PDDocument document) throws IOException {
        try (PDDocument pdf = document) {
            List<Size> sizes = new ArrayList<>();
            for (PDPage page : pdf.getPages()) {
                PDRectangle box = page.getMediaBox();
                sizes.add(new Size((int) box.getWidth(), (int) box.getHeight()));
            }
            return new PdfDocument(sizes);
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /** In points; a page the document doesn't have is 0 x 0. */
    public Size getPageSize(PdfDocument doc, int index) {
        return index >= 0 && index < doc.pageSizes.size() ? doc.pageSizes.get(index) : new Size(0, 0);
    }

    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    /** Leaves the bitmap as it is. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page points (origin bottom left) to the page as drawn on screen. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = getPageSize(doc, pageIndex);
        float scaleX = sizeX / (float) page.getWidth(), scaleY = sizeY / (float) page.getHeight();
        return new RectF(startX + coords.left * scaleX, startY + (page.getHeight() - coords.top) * scaleY,
                startX + coords.right * scaleX, startY + (page.getHeight() - coords.bottom) * scaleY);
    }

    public void closeDocument(PdfDocument doc) {
    }
}
