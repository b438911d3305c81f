package translator;

import android.util.Log;

/**
 * The app's logging: every level goes to Android's log under the given tag.
 */
public abstract class AppLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
