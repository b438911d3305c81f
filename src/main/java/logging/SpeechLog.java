package logging;

import android.util.Log;

/**
 * Logging of the speech listener: goes to Android's log under the given tag.
 */
public abstract class SpeechLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
