// Working replacement for Huawei ML Kit's cloud language detector: hands on to optimaize
// language-detector with its built-in profiles; answers the best language's code ("en", "fr", ...).
package com.huawei.hms.mlsdk.langdetect.cloud;

import com.huawei.hms.mlsdk.common.MLException;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;
import java.util.List;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class MLRemoteLangDetector {
    private static LanguageDetector detector;

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return detector;
    }

    /**
     * No network or API key is used, unlike the SDK's cloud detector; the first call loads every
     * built-in profile into one detector shared by all instances.
     */
    public Task<String> firstBestDetect(final String text) {
        return Tasks.callInBackground(() -> {
            List<DetectedLanguage> languages;
            try {
                languages = detector().getProbabilities(CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
            } catch (IOException e) {
                throw new MLException(e.getMessage(), 2);
            }
            if (languages.isEmpty()) {
                throw new MLException("No language detected", 2);
            }
            return languages.get(0).getLocale().getLanguage();
        });
    }

    public void stop() {
        // Nothing held per detector.
    }
}
