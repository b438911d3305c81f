// The audio recorder library (not served), data listener: working replacement, see RecordManager.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    /** A chunk of PCM just read, while recording. */
    void onData(byte[] data);
}
