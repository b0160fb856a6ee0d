// Stand-in for com.github.barteksc:android-pdf-viewer: reads a PDF from a stream and counts its pages; no pages are rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * load() reads the whole stream on the calling thread and counts the page objects ("/Type /Page",
 * not "/Pages"), in the file itself and inside its Flate-compressed object streams. When it finds
 * pages it reports page 0 and the count to the page-change listener; a missing stream, a read
 * error or a file without pages is logged and reported to no one.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Settings for one document; they shape the display only, which this stand-in does not draw. */
    public class Configurator {
        private final InputStream stream;
        private OnPageChangeListener onPageChangeListener;
        private boolean swipeHorizontal;
        private boolean doubletap = true;
        private boolean antialiasing = true;
        private boolean autoSpacing;
        private FitPolicy pageFitPolicy;
        private boolean pageSnap;
        private boolean pageFling;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.doubletap = enableDoubletap;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public void load() {
            if (stream == null) {
                Log.e(TAG, "Cannot load a document: the stream is null");
                return;
            }
            int pages;
            try {
                // This runs on the calling thread. The library opens the document in the
                // background and draws its pages with Pdfium.
                pages = countPages(readAll(stream));
            } catch (IOException e) {
                // The library reports a failed load to an OnErrorListener. This stub only logs it.
                Log.e(TAG, "Cannot read the document", e);
                return;
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // Already read or failed; nothing more to do with it.
                }
            }
            if (pages == 0) {
                Log.e(TAG, "The document has no pages");
                return;
            }
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(0, pages);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Page objects in the plain text plus those in compressed object streams. */
    static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        int count = count(text);
        Matcher streams = STREAM.matcher(text);
        while (streams.find()) {
            int dictionaryStart = text.lastIndexOf("obj", streams.start());
            if (dictionaryStart < 0) continue;
            String dictionary = text.substring(dictionaryStart, streams.start());
            if (!dictionary.contains("/ObjStm") || !dictionary.contains("/FlateDecode")) continue;
            int end = text.indexOf("endstream", streams.end());
            if (end < 0) break;
            count += count(inflate(pdf, streams.end(), end - streams.end()));
        }
        return count;
    }

    private static int count(String text) {
        int n = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) n++;
        return n;
    }

    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException corrupt) {
            // Keep what was inflated before the damage.
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
