package compat;

import android.app.NotificationChannel;

/**
 * Makes the notification channel the record service posts under (API 26+).
 */
public class NotificationChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
