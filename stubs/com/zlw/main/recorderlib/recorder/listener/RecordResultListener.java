// The audio recorder library (not served), result listener: working replacement, see RecordManager.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    /** The finished recording, after stop. */
    void onResult(File file);
}
