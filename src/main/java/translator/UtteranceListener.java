/*
 * Forwards text-to-speech progress events to SpeechCallback instances looked up by utterance id,
 * running each on the main thread. The callback map is shared with whoever registers the
 * callbacks. Completion or error removes the entry, so each utterance's callback is retired after
 * it finishes.
 */
package translator;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UtteranceListener extends UtteranceProgressListener {
    /**
     * Held weakly so the listener does not keep the context alive. Once it has been collected,
     * events are dropped and the map entries are not removed.
     */
    private final WeakReference contextRef;
    /**
     * Keyed by utterance id. Entries are removed on the main thread, while lookups happen on
     * whatever thread delivers the event.
     */
    private final Map callbacks;

    public UtteranceListener(Context context, Map callbacks) {
        this.contextRef = new WeakReference(context);
        this.callbacks = callbacks;
    }

    @Override
    public void onDone(String utteranceId) {
        SpeechCallback speechCallback = (SpeechCallback) callbacks.get(utteranceId);
        Context ctx = (Context) contextRef.get();
        if (speechCallback != null && ctx != null) {
            // Posting to the main looper lets callbacks touch UI. The removal happens inside the
            // posted task, after the callback has run.
            new Handler(ctx.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    speechCallback.onDone();
                    callbacks.remove(utteranceId);
                }
            });
        }
    }

    @Override
    public void onError(String utteranceId) {
        SpeechCallback speechCallback = (SpeechCallback) callbacks.get(utteranceId);
        Context ctx = (Context) contextRef.get();
        if (speechCallback != null && ctx != null) {
            new Handler(ctx.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    speechCallback.onError();
                    callbacks.remove(utteranceId);
                }
            });
        }
    }

    @Override
    public void onStart(String utteranceId) {
        SpeechCallback speechCallback = (SpeechCallback) callbacks.get(utteranceId);
        Context ctx = (Context) contextRef.get();
        if (speechCallback != null && ctx != null) {
            new Handler(ctx.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    speechCallback.onStart();
                }
            });
        }
    }
}
