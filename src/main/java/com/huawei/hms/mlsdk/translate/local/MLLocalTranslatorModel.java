/*
 * Describes one downloadable translation model per language code for the model manager to find,
 * check and fetch. The Factory is the only way to build one, and each instance carries its own
 * download, config and file strategy objects, returned through the MLRemoteModel getters. Equality
 * and hashing use only the language code, while the model name derives from it: "fr" gives
 * "translate-en_fr", "zh-HK" gives "translate-en_zh", and null or empty gives "translate".
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.common.internal.Objects;
import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;
import com.huawei.hms.mlsdk.translate.local.download.strategy.ConfigManager;
import com.huawei.hms.mlsdk.translate.local.download.strategy.DownloadManager;
import com.huawei.hms.mlsdk.translate.local.download.strategy.ModelFileStrategy;

import java.util.Locale;

/**
 * Translate Model
 */
public class MLLocalTranslatorModel extends MLRemoteModel {

    private String languageCode;

    /**
     * Each model gets fresh strategy objects; they take no part in equals or hashCode.
     */
    private ModelDownloadStrategy downloadStrategy = new DownloadManager();
    private ModelConfigManagerStrategy configStrategy = new ConfigManager();
    private ModelFileManagerStrategy fileStrategy = new ModelFileStrategy();


    private MLLocalTranslatorModel(String languageCode) {
        this.languageCode = languageCode;
    }

    @KeepOriginal
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if ( !(object instanceof MLLocalTranslatorModel)) {
            return false;
        } else {
            MLLocalTranslatorModel model = (MLLocalTranslatorModel) object;
            // The code is compared exactly, so models for "FR" and "fr" are unequal even though
            // both are named "translate-en_fr".
            return Objects.equal(this.languageCode, model.getLanguageCode());
        }
    }


    @Override
    @KeepOriginal
    public ModelConfigManagerStrategy getConfigStrategy() {
        return configStrategy;
    }

    @Override
    @KeepOriginal
    public ModelDownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    @Override
    @KeepOriginal
    public ModelFileManagerStrategy getFileStrategy() {
        return fileStrategy;
    }

    @KeepOriginal
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getModelName() {
        if (this.languageCode != null && !this.languageCode.isEmpty()) {
            // Codes are lowercased with Locale.ENGLISH, so the name does not depend on the device
            // locale; "zh-HK" in any case shares the "zh" model name.
            return this.languageCode.equalsIgnoreCase("zh-HK") ? "translate" + "-" + "en" + "_" + "zh" : "translate" + "-" + "en" + "_" + this.languageCode.toLowerCase(Locale.ENGLISH);
        } else {
            return "translate";
        }
    }

    @KeepOriginal
    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.languageCode});
    }

    /**
     * Factory is the helper class for creating Translate model instances.
     */
    public static class Factory {
        private String languageCode;

        /**
         * constructor function to create Factory.
         *
         * @param languageCode The language code which the model is using to translate.
         */
        @KeepOriginal
        public Factory(String languageCode) {
            // The code is stored unchanged; no case folding or null check happens here, so a null
            // code reaches getModelName and yields "translate".
            this.languageCode = languageCode;
        }

        /**
         * Create a new Translate model and return the built Translate model instance.
         *
         * @return MLLocalTranslatorModel instance
         */
        @KeepOriginal
        public MLLocalTranslatorModel create() {
            return new MLLocalTranslatorModel(this.languageCode);
        }
    }
}
