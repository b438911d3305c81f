// Working replacement for Huawei ML Kit's local MLTextAnalyzer (not served): hands the frame's
// bitmap on to Tesseract in the setting's language.
package com.huawei.hms.mlsdk.text;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.Locale;

import tesseract.Tesseract;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class MLTextAnalyzer {
    private final MLLocalTextSetting setting;

    public MLTextAnalyzer(MLLocalTextSetting setting) {
        this.setting = setting;
    }

    public Task<MLText> asyncAnalyseFrame(MLFrame frame) {
        return Tasks.callInBackground(() -> new MLText(Tesseract.read(frame.readBitmap(),
                new Locale(setting.language).getISO3Language())));
    }

    public void release() {
    }

    public void close() throws IOException {
    }
}
