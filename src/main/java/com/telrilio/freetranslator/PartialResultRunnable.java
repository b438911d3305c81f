/*
 * Filters offline partial hypotheses on the main thread: new text is forwarded as speech.onSpeech
 * and resets the repeat count, while identical text only increments it.
 */
package com.telrilio.freetranslator;

/**
 * 离线中间结果去重，连续3次相同则自动停止
 */
class PartialResultRunnable implements Runnable {

    final OfflineCallback callback;
    final String text;

    PartialResultRunnable(OfflineCallback callback, String text) {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void run() {
        if (text.equals(callback.helper.lastPartial)) {
            callback.helper.repeatCount++;
            // Example: the hypotheses "hi","hi","hi","hi" are forwarded once and then count 1, 2,
            // 3, so the fourth arrival stops listening, but only when the callback's isFinal is
            // true.
            if(callback.helper.repeatCount >= 3) {
                if (callback.isFinal){
                    callback.helper.stopListening();
                }
            }
        }
        else {
            callback.helper.repeatCount = 0;
            callback.helper.eventSink.invokeMethod("speech.onSpeech",text);
        }
        callback.helper.lastPartial = text;
    }
}
