// Working replacement for ML Kit's Latin TextRecognizer (served, but it runs only as Android native
// code): hands the image on to Tesseract (English).
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tesseract.Tesseract;

public class TextRecognizer {
    private static final Executor WORK = Executors.newCachedThreadPool();

    public Task<Text> process(InputImage image) {
        return Tasks.call(WORK, () -> new Text(Tesseract.read(image.getBitmapInternal(), "eng")));
    }
}
