// Plain stand-in for Huawei ML Kit's MLApplication: the default app, its context and API key.
package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.os.Bundle;

public class MLApplication {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static MLApplication instance;
    private final Context context;
    private volatile String apiKey;

    private MLApplication(Context context) {
        this.context = context;
    }

    /**
     * The default app of the running Application (the SDK's start-up provider is not here, so it
     * is looked up); a new Application gets a new default app.
     */
    public static synchronized MLApplication getInstance() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MLApplication has no application context", e);
        }
        if (instance == null || instance.context != context) {
            instance = new MLApplication(context);
        }
        return instance;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAuthorizationToken() {
        return apiKey;
    }

    public String getAppName() {
        return DEFAULT_APP_NAME;
    }

    public String getUniqueKey() {
        return DEFAULT_APP_NAME + "+" + context.getPackageName();
    }

    public Context getAppContext() {
        return context;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appName", DEFAULT_APP_NAME);
        bundle.putString("packageName", context.getPackageName());
        bundle.putString("apiKey", apiKey);
        return bundle;
    }
}
