/*
 * Hands OfflineTranslator's callbacks to the helper's main-thread handler. Each final result is
 * wrapped in an OfflineResultRunnable and each partial hypothesis in a PartialResultRunnable, so
 * the helper's fields and event channel are only touched from posted tasks.
 */
package com.telrilio.freetranslator;

import translator.AppLog;

/**
 * 离线识别结果回调，把结果转到主线程处理
 */
class OfflineCallback implements OfflineTranslator.TranslationListener {

    final SpeechRecognitionHelper helper;
    final boolean isFinal;

    OfflineCallback(SpeechRecognitionHelper helper, boolean isFinal) {
        this.helper = helper;
        this.isFinal = isFinal;
    }

    @Override
    public void onResult(String result) {

        helper.mainHandler.post(new OfflineResultRunnable(this, result));
    }

    @Override
    public void onPartialResult(String hypothesis) {
        AppLog.log("TAG","获得离线中间值"+hypothesis);
        helper.mainHandler.post(new PartialResultRunnable(this, hypothesis));
    }
}
