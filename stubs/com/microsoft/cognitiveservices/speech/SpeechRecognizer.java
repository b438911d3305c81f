// Stand-in for the Microsoft Speech SDK's SpeechRecognizer (working replacement: recognizes US English
// with pocketsphinx instead of the cloud service; other languages are refused when it is made).
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import sphinx.Pocketsphinx;

public final class SpeechRecognizer {
    private static final int CHUNK_BYTES = 3200; // 100 ms of 16 kHz 16-bit mono
    private static final int SPEECH_LEVEL = 500; // mean absolute sample value of a chunk with speech
    private static final int END_SILENCE_MS = 700; // silence that ends an utterance
    private static final int INTERIM_BYTES = 32000; // a recognizing event per second of speech

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    private final AudioConfig audioConfig;

    public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
        String language = speechConfig.getSpeechRecognitionLanguage();
        if (language == null || !language.toLowerCase().startsWith("en")) {
            throw new IllegalArgumentException("Recognition language not available: " + language);
        }
        this.audioConfig = audioConfig;
    }

    /** One utterance: reads until the audio ends or speech is followed by silence. */
    public Future<SpeechRecognitionResult> recognizeOnceAsync() {
        return run(() -> new SpeechRecognitionResult(listen(false)));
    }

    /** Every utterance until the audio ends: recognizing events while it is spoken, then one recognized event. */
    public Future<Void> startContinuousRecognitionAsync() {
        return run(() -> {
            listen(true);
            return null;
        });
    }

    private static <T> Future<T> run(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        Thread thread = new Thread(task, "SpeechRecognizer");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private String listen(boolean continuous) throws IOException {
        byte[] chunk = new byte[CHUNK_BYTES];
        ByteArrayOutputStream utterance = new ByteArrayOutputStream();
        boolean speech = false;
        int silentMs = 0;
        int interimAt = 0;
        int n;
        while ((n = audioConfig.read(chunk)) > 0) {
            boolean loud = isSpeech(chunk, n);
            if (!speech && !loud) {
                utterance.reset(); // keeps only the last quiet chunk before speech
            }
            utterance.write(chunk, 0, n);
            if (loud) {
                speech = true;
                silentMs = 0;
            } else if (speech) {
                silentMs += n / 32;
            }
            if (speech && silentMs >= END_SILENCE_MS) {
                String text = Pocketsphinx.recognizePcm(utterance.toByteArray());
                if (!continuous) {
                    return text;
                }
                fire(recognized, text);
                utterance.reset();
                speech = false;
                silentMs = 0;
                interimAt = 0;
            } else if (continuous && speech && utterance.size() - interimAt >= INTERIM_BYTES) {
                interimAt = utterance.size();
                fire(recognizing, Pocketsphinx.recognizePcm(utterance.toByteArray()));
            }
        }
        // The audio ended: what was heard of the last utterance is its result.
        String text = speech ? Pocketsphinx.recognizePcm(utterance.toByteArray()) : "";
        if (continuous && speech) {
            fire(recognized, text);
        }
        return text;
    }

    private void fire(EventHandlerImpl<SpeechRecognitionEventArgs> event, String text) {
        event.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(text)));
    }

    /** Energy threshold on 16-bit little-endian PCM. */
    private static boolean isSpeech(byte[] pcm, int length) {
        long sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return length >= 2 && sum / (length / 2) >= SPEECH_LEVEL;
    }
}
