// Plain stand-in for ML Kit's Text result (not served): the blocks Tesseract found, each with its
// lines joined by newlines and the box around them.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import tesseract.Tesseract;

public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();

    Text(List<List<Tesseract.Line>> found) {
        for (List<Tesseract.Line> lines : found) {
            blocks.add(new TextBlock(lines));
        }
    }

    public String getText() {
        List<String> texts = new ArrayList<>();
        for (TextBlock block : blocks) {
            texts.add(block.getText());
        }
        return String.join("\n", texts);
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /**
     * This stub's TextBlock gives only its text and bounding box, unlike ML Kit's, whose blocks
     * also give lines, corner points and recognized language.
     */
    public static class TextBlock {
        private final String text;
        private final Rect box = new Rect();

        TextBlock(List<Tesseract.Line> lines) {
            List<String> texts = new ArrayList<>();
            for (Tesseract.Line line : lines) {
                texts.add(line.text);
                box.union(line.box);
            }
            text = String.join("\n", texts);
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}
