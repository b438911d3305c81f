// Plain stand-in for Huawei ML Kit's TranslateOptionsParcel: a language pair and the app's settings.
package com.huawei.hms.ml.language.common.translate;

import android.os.Bundle;

public class TranslateOptionsParcel {
    public final String sourceLangCode;
    public final String targetLangCode;
    public final Bundle appSetting;

    public TranslateOptionsParcel(String sourceLangCode, String targetLangCode, Bundle appSetting) {
        this.sourceLangCode = sourceLangCode;
        this.targetLangCode = targetLangCode;
        this.appSetting = appSetting;
    }
}
