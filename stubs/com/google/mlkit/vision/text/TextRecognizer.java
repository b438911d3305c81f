// Working replacement for ML Kit's Latin TextRecognizer (served, but it runs only as Android native
// code): hands the image on to Tesseract (English).
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.ForkJoinPool;

import tesseract.Tesseract;

public class TextRecognizer {

    public Task<Text> process(InputImage image) {
        return Tasks.call(ForkJoinPool.commonPool(), () -> new Text(Tesseract.read(image.getBitmapInternal(), "eng")));
    }
}
