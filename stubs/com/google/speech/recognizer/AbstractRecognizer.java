// Google offline speech recognizer (native engine, not served): working replacement that reads the
// whole audio stream (a WAV file or raw 16 kHz 16-bit mono PCM), recognises it with pocketsphinx
// when the resources hold a usable model, and answers run() as a result record.
package com.google.speech.recognizer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sphinx.Pocketsphinx;

public abstract class AbstractRecognizer {
    private InputStream audio;
    private ResourceManager resources;

    public void setAudioReader(InputStream audio) {
        this.audio = audio;
    }

    public void init(byte[] config, ResourceManager resources) {
        this.resources = resources;
    }

    /**
     * The result record: 0x7a 0x46, three bytes, 0x0a, the length byte, then the UTF-8 text (at most
     * 255 bytes); the text is empty when nothing was heard or no model is usable.
     */
    public byte[] run(byte[] data) {
        String text = "";
        try (InputStream in = audio) {
            byte[] bytes = in.readAllBytes();
            if (resources.usable) {
                boolean wav = bytes.length >= 44 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF");
                text = Pocketsphinx.recognizePcm(wav ? Arrays.copyOfRange(bytes, 44, bytes.length) : bytes);
            }
        } catch (IOException e) {
            Log.w("Recognizer", "recognition failed: " + e);
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(utf8.length, 255);
        byte[] record = new byte[7 + length];
        record[0] = 0x7a;
        record[1] = 0x46;
        record[5] = 0x0a;
        record[6] = (byte) length;
        System.arraycopy(utf8, 0, record, 7, length);
        return record;
    }
}
