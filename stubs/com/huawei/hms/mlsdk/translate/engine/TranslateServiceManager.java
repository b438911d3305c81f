// Working replacement for Huawei ML Kit's translate service: holds the latest options; a language's
// model level is 1 when Apertium pairs it with English, 0 when not.
package com.huawei.hms.mlsdk.translate.engine;

import android.content.Context;

import com.huawei.hms.ml.language.common.translate.TranslateOptionsParcel;

import apertium.Apertium;

public class TranslateServiceManager {
    private static final TranslateServiceManager INSTANCE = new TranslateServiceManager();
    private volatile TranslateOptionsParcel options;

    public static TranslateServiceManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Nothing to start: Apertium runs once per translation.
    }

    public void setTranslateOptions(Context context, TranslateOptionsParcel options) {
        this.options = options;
    }

    public int getModelLevel(Context context, String langCode) {
        if ("en".equalsIgnoreCase(langCode) || Apertium.mode("en", langCode) != null || Apertium.mode(langCode, "en") != null) {
            return 1;
        }
        return 0;
    }

    public void release(Context context) {
        this.options = null;
    }
}
