// Stand-in for the Microsoft Speech SDK's AudioConfig (working: the audio a recognizer reads, from the
// app's pull stream or a 16 kHz 16-bit mono WAV file).
package com.microsoft.cognitiveservices.speech.audio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AudioConfig {
    private final PullAudioInputStreamCallback callback;
    private final InputStream wav;
    private volatile boolean closed;

    private AudioConfig(PullAudioInputStreamCallback callback, InputStream wav) {
        this.callback = callback;
        this.wav = wav;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        return new AudioConfig(callback, null);
    }

    public static AudioConfig fromWavFileInput(String fileName) {
        try {
            InputStream in = new FileInputStream(fileName);
            in.skipNBytes(44);
            return new AudioConfig(null, in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open wav file " + fileName, e);
        }
    }

    /** For SpeechRecognizer: the next PCM bytes, or 0 or less once the audio has ended or was closed. */
    public int read(byte[] buffer) {
        if (closed) {
            return -1;
        }
        try {
            return callback != null ? callback.read(buffer) : wav.read(buffer);
        } catch (Exception e) {
            // A source failing under the reader (e.g. its recorder released) ends the audio.
            return -1;
        }
    }

    public void close() {
        closed = true;
        try {
            if (callback != null) {
                callback.close();
            } else {
                wav.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
