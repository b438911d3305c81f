/*
 * Translates text with the cloud translator and reports the result through a TranslateCallback.
 * When the source language is "auto", the translated text is held back until a cloud language
 * detector has identified the language of the original text, and the callback gets the detected
 * code instead of "auto". Each translate call stores its callback in a field that the detection
 * path reads, so a later call replaces the callback that an earlier pending detection will use.
 * Failures in either step reach onError with the exception's message.
 */
package com.telrilio.freetranslator;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.langdetect.MLLangDetectorFactory;
import com.huawei.hms.mlsdk.langdetect.cloud.MLRemoteLangDetector;
import com.huawei.hms.mlsdk.translate.MLTranslatorFactory;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslateSetting;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslator;

import translator.AppLog;

public class Translator {

    /**
     * Rebuilt on every translate call; stopTranslator stops whichever translator is current.
     */
    private MLRemoteTranslator remoteTranslator;

    public interface TranslateCallback {

        void onTranslated(String result, String sourceLang, String targetLang);

        void onError(String error);
    }

    /**
     * Set by each translate call and read later by the detection path.
     */
    private TranslateCallback callback;

    /**
     * Passes the already translated text through unchanged, paired with the language the detector
     * picks for the original text. The detector is stopped after either outcome.
     */
    private void detectLanguageThenTranslate(final String text,final String targetLang,final String translated) {
        final MLRemoteLangDetector detector = MLLangDetectorFactory.getInstance().getRemoteLangDetector();
        detector.firstBestDetect(text).addOnSuccessListener(new OnSuccessListener() {
            public void handleResult(String sourceLang) {
            	AppLog.log("TAG",""+sourceLang);
                callback.onTranslated(translated, sourceLang,targetLang);
                detector.stop();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                detector.stop();
                try {
                    // A failure that is not an MLException makes this cast throw, and the catch
                    // below then reports the plain exception message.
                    MLException mlE = (MLException)e;

                    // 获取错误码，开发者可根据该错误码自行查找原因
                    int errorCode = mlE.getErrCode();

                    // 获取错误信息，开发者可结合错误码快速定位问题
                    String errorMessage = mlE.getMessage();

                    callback.onError(errorMessage);
                   
                } catch (Exception error) {
                    // 转换错误处理: not an MLException, reported with its own message
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    private void stopTranslator() {
        if (remoteTranslator != null) {
            remoteTranslator.stop();
        }
    }

    /**
     * Builds a new setting and translator for each call. On success, either the callback gets the
     * given language codes directly, or the "auto" case first goes through detection.
     */
    public void translate(final String sourceLang, final String targetLang, final String text,final TranslateCallback callback) {
        this.callback = callback;
        final MLRemoteTranslateSetting setting = new MLRemoteTranslateSetting.Factory()
                .setSourceLangCode(sourceLang)
                .setTargetLangCode(targetLang)
                .create();
        remoteTranslator = MLTranslatorFactory.getInstance().getRemoteTranslator(setting);
        remoteTranslator.asyncTranslate(text).addOnSuccessListener(new OnSuccessListener() {
            public void handleResult(String result) {
                // Compared case-insensitively, so "AUTO" and "Auto" also take the detection path.
                if (sourceLang.toLowerCase().equals("auto")) {
                    detectLanguageThenTranslate(text, setting.getTargetLangCode(), result);
                } else {
                    callback.onTranslated(result,sourceLang,targetLang);
                }
                // Runs right after success handling even when detection is still pending, since
                // detection uses its own detector.
                stopTranslator();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                stopTranslator();
                try {
                    MLException mlE = (MLException)e;

                    // 获取错误码，开发者可根据该错误码自行查找原因
                    int errorCode = mlE.getErrCode();

                    // 获取错误信息，开发者可结合错误码快速定位问题
                    String errorMessage = mlE.getMessage();

                    callback.onError(errorMessage);
                    
                    // The error code is only logged, after the callback has received the message.
                    AppLog.log("TAG","samplevendor错误"+errorCode);
                } catch (Exception error) {
                    // 转换错误处理: not an MLException, reported with its own message
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}
