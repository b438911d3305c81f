/*
 * Runs on the main thread to deliver a finished offline result. It stores the text in the helper's
 * shared result, then sends it as the final transcription. For null or empty text it instead
 * reports speech unavailable and error 1001.
 */
package com.telrilio.freetranslator;

import translator.AppLog;

/**
 * 离线识别完成时在主线程处理结果
 */
class OfflineResultRunnable implements Runnable {

    final OfflineCallback callback;
    final String text;

    OfflineResultRunnable(OfflineCallback callback, String text) {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void run() {
        callback.helper.result = this.text;
        if(callback.helper.result != null && callback.helper.result.length() > 0) {
            AppLog.log("TAG","离线识别完成"+text);
            callback.helper.sendTranscription(true);
        }
        else {
            callback.helper.eventSink.invokeMethod("speech.onSpeechAvailability", false);
            callback.helper.eventSink.invokeMethod("speech.onError", 1001);
        }
    }
}
