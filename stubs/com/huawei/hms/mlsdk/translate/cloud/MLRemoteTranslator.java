// Working replacement for Huawei ML Kit's cloud translator: hands on to Apertium; an "auto" source
// is detected first (optimaize, through MLRemoteLangDetector).
package com.huawei.hms.mlsdk.translate.cloud;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.langdetect.MLLangDetectorFactory;

import java.io.IOException;

import apertium.Apertium;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class MLRemoteTranslator {
    private final MLRemoteTranslateSetting setting;

    public MLRemoteTranslator(MLRemoteTranslateSetting setting) {
        this.setting = setting;
    }

    /**
     * No network or API key is used here, unlike the SDK's cloud translator; when source and
     * target match, the text comes back unchanged without running Apertium.
     */
    public Task asyncTranslate(final String text) {
        if ("auto".equalsIgnoreCase(setting.getSourceLangCode())) {
            return MLLangDetectorFactory.getInstance().getRemoteLangDetector().firstBestDetect(text).continueWithTask(task -> {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return translate(text, (String) task.getResult());
            });
        }
        return translate(text, setting.getSourceLangCode());
    }

    private Task<String> translate(final String text, final String sourceLang) {
        final String targetLang = setting.getTargetLangCode();
        return Tasks.callInBackground(() -> {
            if (sourceLang.equalsIgnoreCase(targetLang)) {
                return text;
            }
            try {
                return Apertium.translate(text, sourceLang, targetLang);
            } catch (IOException | RuntimeException e) {
                throw new MLException(e.getMessage(), 2);
            }
        });
    }

    public void stop() {
        // Nothing held between calls: each translation is its own Apertium run.
    }
}
