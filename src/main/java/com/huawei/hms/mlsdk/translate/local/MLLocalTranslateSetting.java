package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.common.internal.Objects;
import com.huawei.hms.ml.common.utils.KeepOriginal;

import java.util.Locale;

/**
 * On-device Translate Setting
 *
 */
public class MLLocalTranslateSetting {
    /**
     * Stored as normalized by Factory, or null if the factory setter was never called.
     */
    private String sourceLangCode;

    private String targetLangCode;

    /**
     * Determine whether the two settings are the same.
     *
     * @param object specifies the setting to be compared in the class.
     * @return Returns {@code true} if they are the same; returns {@code false} otherwise.
     */
    @KeepOriginal
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof MLLocalTranslateSetting)) {
            return false;
        } else {
            MLLocalTranslateSetting setting = (MLLocalTranslateSetting) object;
            return Objects.equal(this.sourceLangCode, setting.getSourceLangCode())
                    && Objects.equal(this.targetLangCode, setting.getTargetLangCode());
        }
    }

    /**
     * Obtain the source language code of the text to be translated.
     *
     * @return Returns the language code.
     */
    @KeepOriginal
    public String getSourceLangCode() {
        return sourceLangCode;
    }

    /**
     * Obtain the translation language code.
     *
     * @return Returns the language code.
     */
    @KeepOriginal
    public String getTargetLangCode() {
        return targetLangCode;
    }

    /**
     * Hashes the same two codes that equals compares, so equal settings land on the same map key.
     */
    @KeepOriginal
    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.sourceLangCode, this.targetLangCode});
    }

    /**
     * Instances are built only through Factory.
     */
    private MLLocalTranslateSetting(String sourceLangCode, String targetLangCode) {
        this.sourceLangCode = sourceLangCode;
        this.targetLangCode = targetLangCode;
    }

    /**
     * Builder of setting object.
     */
    public static class Factory {
        private String sourceLangCode;

        private String targetLangCode;

        @KeepOriginal
        public MLLocalTranslateSetting create() {
            return new MLLocalTranslateSetting(this.sourceLangCode, this.targetLangCode);
        }

        @KeepOriginal
        public Factory setSourceLangCode(String langCode) {
            // Lowercases with Locale.ENGLISH so the result does not depend on the device locale. A
            // null code throws here.
            String str = langCode.toLowerCase(Locale.ENGLISH);
            this.sourceLangCode = str;
            // zh-HK is the one code kept in mixed case, so any spelling such as "ZH-hk" is stored
            // as "zh-HK".
            if ("zh-HK".equalsIgnoreCase(str)) {
                this.sourceLangCode = "zh-HK";
            }

            return this;
        }

        /**
         * Same normalization as setSourceLangCode.
         */
        @KeepOriginal
        public Factory setTargetLangCode(String langCode) {
            String str = langCode.toLowerCase(Locale.ENGLISH);
            this.targetLangCode = str;
            if ("zh-HK".equalsIgnoreCase(str)) {
                this.targetLangCode = "zh-HK";
            }

            return this;
        }
    }
}
