// Shrunk audio recorder library (not served), the recorder's states: working replacement, see i6.a_2.
package com.zlw.main.recorderlib.recorder;

public final class b_2 {
    private b_2() {
    }

    public enum f_2 {
        IDLE, RECORDING
    }
}
