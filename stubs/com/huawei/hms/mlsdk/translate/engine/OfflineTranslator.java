// Working replacement for Huawei ML Kit's on-device translation engine: a leg with a model folder
// hands on to Apertium; a leg between Chinese variants with no model path hands on to opencc4j.
package com.huawei.hms.mlsdk.translate.engine;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.io.IOException;

import apertium.Apertium;

public class OfflineTranslator {
    private final String sourceLang;
    private final String targetLang;
    private final String modelPath;
    private final String text;

    public OfflineTranslator(MLApplication application, String sourceLang, String targetLang, String modelPath, String modelName, String text) {
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.modelPath = modelPath;
        this.text = text;
    }

    public String translate() throws IOException {
        if (!modelPath.isEmpty()) {
            return Apertium.translate(text, sourceLang, targetLang);
        }
        // Chinese variant to "zh" (simplified) or back.
        if ("zh".equalsIgnoreCase(targetLang)) {
            return toSimple(sourceLang, text);
        }
        if ("zh".equalsIgnoreCase(sourceLang)) {
            return toTraditional(targetLang, text);
        }
        throw new IOException("No built-in model for " + sourceLang + "-" + targetLang);
    }

    private static String toSimple(String variant, String text) throws IOException {
        if ("zh".equalsIgnoreCase(variant)) {
            return text;
        }
        if ("zh-HK".equalsIgnoreCase(variant)) {
            return ZhConverterUtil.toSimple(text);
        }
        if ("zh-TW".equalsIgnoreCase(variant)) {
            return ZhTwConverterUtil.toSimple(text);
        }
        throw new IOException("No built-in model for " + variant + "-zh");
    }

    private static String toTraditional(String variant, String text) throws IOException {
        if ("zh".equalsIgnoreCase(variant)) {
            return text;
        }
        if ("zh-HK".equalsIgnoreCase(variant)) {
            return ZhConverterUtil.toTraditional(text);
        }
        if ("zh-TW".equalsIgnoreCase(variant)) {
            return ZhTwConverterUtil.toTraditional(text);
        }
        throw new IOException("No built-in model for zh-" + variant);
    }
}
