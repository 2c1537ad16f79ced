// Stand-in for the platform's native PDF library (pdfium behind android.graphics.pdf.PdfProcessor,
// which PdfRenderer uses), absent on the JVM: a Robolectric shadow that reads the document itself.
// It finds the page objects and their MediaBox sizes (points); rendering fills the page white, as a
// page without its text and images. A file that is not a PDF is refused with an IOException.
package com.velrivik.stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        @SuppressWarnings("resource")
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            Matcher box = MEDIA_BOX.matcher(body);
            // Pages that inherit their MediaBox or sit in object streams are skipped here; pdfium
            // counts them.
            if (PAGE.matcher(body).find() && box.find()) {
                pageSizes.add(new int[]{
                        Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                        Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
            }
        }
    }

    @Implementation
    protected int getNumPages() {
        return pageSizes.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pageSizes.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pageSizes.get(index)[1];
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap destination, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        // The whole bitmap turns white and clip and transform are ignored; pdfium draws the page's
        // content.
        destination.eraseColor(Color.WHITE);
    }
}
