// Shrunk audio recorder library (not served), the recording settings: working replacement, see i6.a_2.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

public class a_2 {
    public a_3 format = a_3.WAV;
    public int sampleRate = 16000;
    public int encoding = AudioFormat.ENCODING_PCM_16BIT;

    public enum a_3 {
        WAV
    }

    /** Sets the sample rate in Hz. */
    public a_2 l(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /** Sets the AudioFormat encoding (2 = 16-bit PCM). */
    public a_2 i(int encoding) {
        this.encoding = encoding;
        return this;
    }
}
