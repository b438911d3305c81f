// Working replacement used by the OCR stand-ins in stubs/: writes the bitmap to a temp PNG and
// reads its text lines, with their boxes, from Debian's tesseract (its "tsv" output).
package tesseract;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tesseract {
    private Tesseract() {
    }

    /** One recognised line: its words joined by spaces, and the box around them. */
    public static final class Line {
        public final String text;
        public final Rect box;

        Line(String text, Rect box) {
            this.text = text;
            this.box = box;
        }
    }

    /**
     * The text blocks of the bitmap in reading order, each a list of its lines. lang is a
     * tesseract language such as "eng". Throws when there is no bitmap or tesseract fails.
     */
    public static List<List<Line>> read(Bitmap bitmap, String lang) throws IOException {
        if (bitmap == null) {
            throw new IOException("No image to read");
        }
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", lang, "tsv").start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + err.trim());
            }
            return parse(tsv);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            png.delete();
        }
    }

    // Columns: level page block par line word left top width height conf text; level 5 is a word.
    private static List<List<Line>> parse(String tsv) {
        Map<String, Map<String, Line>> blocks = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] col = row.split("\t");
            if (col.length < 12 || !col[0].equals("5") || col[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(col[6]);
            int top = Integer.parseInt(col[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(col[8]), top + Integer.parseInt(col[9]));
            Map<String, Line> lines = blocks.computeIfAbsent(col[2], k -> new LinkedHashMap<>());
            Line line = lines.get(col[3] + "." + col[4]);
            if (line != null) {
                box.union(line.box);
            }
            lines.put(col[3] + "." + col[4], new Line(line == null ? col[11] : line.text + " " + col[11], box));
        }
        List<List<Line>> result = new ArrayList<>();
        for (Map<String, Line> lines : blocks.values()) {
            result.add(new ArrayList<>(lines.values()));
        }
        return result;
    }
}
