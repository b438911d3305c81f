// The audio recorder library (not served), the recording settings: working replacement, see
// RecordManager.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

public class RecordConfig {
    public RecordFormat format = RecordFormat.WAV;
    public int sampleRate = 16000;
    public int encoding = AudioFormat.ENCODING_PCM_16BIT;

    public enum RecordFormat {
        WAV
    }

    /** Sets the sample rate in Hz. */
    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /** Sets the AudioFormat encoding. */
    public RecordConfig setEncodingConfig(int encoding) {
        this.encoding = encoding;
        return this;
    }
}
