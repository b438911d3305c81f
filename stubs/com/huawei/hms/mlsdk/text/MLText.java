// Plain stand-in for Huawei ML Kit's MLText (not served): the blocks Tesseract found, each with its
// lines and their borders.
package com.huawei.hms.mlsdk.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import tesseract.Tesseract;

public class MLText {
    private final List<Block> blocks = new ArrayList<>();

    MLText(List<List<Tesseract.Line>> found) {
        for (List<Tesseract.Line> lines : found) {
            blocks.add(new Block(lines));
        }
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * Blocks here give only their lines, unlike the SDK's blocks, which also give their own text
     * and border.
     */
    public static class Block {
        private final List<TextLine> contents = new ArrayList<>();

        Block(List<Tesseract.Line> lines) {
            for (Tesseract.Line line : lines) {
                contents.add(new TextLine(line));
            }
        }

        public List<TextLine> getContents() {
            return contents;
        }
    }

    public static class TextLine {
        private final Tesseract.Line line;

        TextLine(Tesseract.Line line) {
            this.line = line;
        }

        public String getStringValue() {
            return line.text;
        }

        public Rect getBorder() {
            return line.box;
        }
    }
}
