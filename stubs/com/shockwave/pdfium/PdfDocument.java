// Stand-in for pdfium-android's document (see PdfiumCore): the page sizes that were read.
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes;

    PdfDocument(List<Size> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public abstract static class Link {
        public abstract RectF getBounds();

        public abstract Integer getDestPageIdx();

        public abstract String getUri();
    }
}
