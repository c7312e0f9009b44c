package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renderer stand-in for the PDF viewer view (a PDF renderer is not rebuilt here; the library is
 * not served by any registry). Usable in XML. fromFile(...) starts a Configurator; its terminal
 * call load() loads: the view keeps the file, counts its pages from the PDF's "/Type /Page" objects
 * (or the largest "/Count" when the page objects sit in compressed streams) and draws a plain
 * page card naming the file and the page shown, instead of the page's content. defaultPage(int) is
 * the page shown first; enableSwipe, swipeHorizontal and enableDoubletap are display switches this
 * stand-in keeps without acting on them.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void load(File file, int defaultPage) {
        this.file = file;
        this.pageCount = countPages(file);
        this.currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        invalidate();
    }

    private static int countPages(File file) {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return 0;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return pages;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (file == null) {
            return;
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.DKGRAY);
        float line = paint.getTextSize() * 1.5f;
        canvas.drawText(file.getName(), margin * 2, margin * 2 + line, paint);
        String status = pageCount > 0 ? "第 " + (currentPage + 1) + " / " + pageCount + " 页" : "无法读取页面";
        canvas.drawText(status, margin * 2, margin * 2 + line * 2, paint);
    }

    /** Settings for one load; load() performs it. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableDoubletap = true;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;

        private Configurator(File file) {
            this.file = file;
        }

        /** The page shown first, counted from 0. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Loads the file into the view. */
        public void load() {
            PDFView.this.load(file, defaultPage);
        }
    }
}
