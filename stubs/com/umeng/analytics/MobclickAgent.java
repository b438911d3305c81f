// Plain stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common; see UMConfigure for why the
// served AAR is not used). Logs the page collection mode.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "page collection " + mode);
    }
}
