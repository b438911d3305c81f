// Plain stand-in for Huawei ML Kit's cloud translation setting: the language pair.
package com.huawei.hms.mlsdk.translate.cloud;

public class MLRemoteTranslateSetting {
    private final String sourceLangCode;
    private final String targetLangCode;

    private MLRemoteTranslateSetting(String sourceLangCode, String targetLangCode) {
        this.sourceLangCode = sourceLangCode;
        this.targetLangCode = targetLangCode;
    }

    public String getSourceLangCode() {
        return sourceLangCode;
    }

    public String getTargetLangCode() {
        return targetLangCode;
    }

    public static class Factory {
        private String sourceLangCode;
        private String targetLangCode;

        public Factory setSourceLangCode(String langCode) {
            this.sourceLangCode = langCode;
            return this;
        }

        public Factory setTargetLangCode(String langCode) {
            this.targetLangCode = langCode;
            return this;
        }

        public MLRemoteTranslateSetting create() {
            return new MLRemoteTranslateSetting(sourceLangCode, targetLangCode);
        }
    }
}
