// Plain stand-in for Huawei ML Kit's MLLocalTextSetting (not served): OCR mode and language code.
package com.huawei.hms.mlsdk.text;

public class MLLocalTextSetting {
    final String language;

    private MLLocalTextSetting(String language) {
        this.language = language;
    }

    public static class Factory {
        private String language = "en";

        public Factory setOCRMode(int mode) {
            return this;
        }

        public Factory setLanguage(String language) {
            this.language = language;
            return this;
        }

        public MLLocalTextSetting create() {
            return new MLLocalTextSetting(language);
        }
    }
}
