/*
 * Receives the start, completion and error events of one utterance.
 */
package translator;

public interface SpeechCallback {
    void onStart();
    void onDone();
    void onError();
}
