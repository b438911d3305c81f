// Plain stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The served AAR is
// an empty shell over play-services-measurement, whose getInstance fails under Robolectric with
// NoClassDefFoundError com.google.android.gms.common.R$string: the AARs' R classes and resources
// exist only in an Android Gradle build. Events are written to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
