// Plain stand-in for Umeng's UMConfigure (com.umeng.umsdk:common). The served AAR's classes fail JVM
// verification (Java 7 class files without stack map frames), and its init needs umeng-asms, whose
// libumeng-spy.so is built for Android (bionic) only. Records the channel and logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    /** The channel that init started with; empty until then. */
    public static String sChannel = "";

    public static void preInit(Context context, String appkey, String channel) {
        Log.i("UMConfigure", "preInit channel " + channel);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        sChannel = channel;
        Log.i("UMConfigure", "init channel " + channel + " device type " + deviceType);
    }
}
