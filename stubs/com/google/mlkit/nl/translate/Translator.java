// Working replacement for ML Kit's on-device Translator (not served): hands the text on to
// Apertium, through English when neither side is English, as ML Kit's models go.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ForkJoinPool;

import apertium.Apertium;

public class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        String source = options.source;
        String target = options.target;
        return Tasks.call(ForkJoinPool.commonPool(), () -> source.equals("en") || target.equals("en")
                ? Apertium.translate(text, source, target)
                : Apertium.translate(Apertium.translate(text, source, "en"), "en", target));
    }
}
