// Plain stand-in for Huawei ML Kit's MLLangDetectorFactory: makes the language detector.
package com.huawei.hms.mlsdk.langdetect;

import com.huawei.hms.mlsdk.langdetect.cloud.MLRemoteLangDetector;

public class MLLangDetectorFactory {
    private static final MLLangDetectorFactory INSTANCE = new MLLangDetectorFactory();

    public static MLLangDetectorFactory getInstance() {
        return INSTANCE;
    }

    public MLRemoteLangDetector getRemoteLangDetector() {
        return new MLRemoteLangDetector();
    }
}
