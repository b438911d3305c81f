/*
 * Flutter host activity: configuring the engine registers generated plugins, attaches the
 * translator plugin, then sets up ML Kit, LeanCloud and one more SDK. The static isForeground flag
 * follows onResume and onPause, and onDestroy releases the translator plugin.
 */
package com.telrilio.freetranslator;

import cn.leancloud.LCLogger;
import cn.leancloud.core.LeanCloud;
import cn.leancloud.im.LCIMOptions;

import com.huawei.hms.mlsdk.common.MLApplication;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import translator.AppLog;

public class MainActivity extends io.flutter.embedding.android.FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        GeneratedPluginRegistrant.registerWith(flutterEngine);

        setupChannels(flutterEngine);

        MLApplication.getInstance().setApiKey("YOUR_HUAWEI_ML_API_KEY");
        // Only report whether a token is present; the token itself is not logged.
        AppLog.log("TAG","华为Token"+ (MLApplication.getInstance().getAuthorizationToken() != null));


        // Logging is switched off before initialize so LeanCloud's own setup writes no log output.
        LeanCloud.setLogLevel(LCLogger.Level.OFF);
        cn.leancloud.LeanCloud.initialize(getApplicationContext(), "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");

        LCIMOptions.getGlobalOptions().setDisableAutoLogin4Push(true);

        new d5.a_2.a_3().c(false).b(true).d(true).e(2).f(d5.d_2.d).a(this, "YOUR_ANALYTICS_API_KEY");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initPlugin set up in setupChannels.
        TranslatorPlugin.release();
    }

    @Override
    protected void onPause() {

        super.onPause();

        MainActivity.isForeground = false;

    }


    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.isForeground = true;
    }

    /**
     * Static, so one value is shared by every instance; it reads true until the first onPause.
     */
    public static boolean isForeground = true;

    private void setupChannels(FlutterEngine flutterEngine) {

        // Hands the activity itself to the plugin along with the engine.
        TranslatorPlugin.initPlugin(flutterEngine,MainActivity.this);

    }

}
