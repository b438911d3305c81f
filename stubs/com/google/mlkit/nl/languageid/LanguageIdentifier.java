// Working replacement for ML Kit's LanguageIdentifier (not served): hands the text on to optimaize
// language-detector; "und" when no language reaches the confidence threshold.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.util.List;
import java.util.concurrent.ForkJoinPool;

public class LanguageIdentifier {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";
    private static LanguageDetector detector;
    private final LanguageIdentificationOptions options;

    LanguageIdentifier(LanguageIdentificationOptions options) {
        this.options = options;
    }

    private static synchronized LanguageDetector detector() throws Exception {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
        }
        return detector;
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(ForkJoinPool.commonPool(), () -> {
            List<DetectedLanguage> found = detector().getProbabilities(
                    CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
            // This stub returns only the bare language code of the detected locale, unlike ML Kit,
            // which can also give tags with a script such as zh-Latn.
            return found.isEmpty() || found.get(0).getProbability() < options.confidenceThreshold
                    ? UNDETERMINED_LANGUAGE_TAG : found.get(0).getLocale().getLanguage();
        });
    }
}
