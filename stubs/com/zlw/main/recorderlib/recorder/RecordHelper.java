// The audio recorder library (not served), the recorder's states: working replacement, see
// RecordManager.
package com.zlw.main.recorderlib.recorder;

public final class RecordHelper {
    private RecordHelper() {
    }

    public enum RecordState {
        IDLE, RECORDING
    }
}
