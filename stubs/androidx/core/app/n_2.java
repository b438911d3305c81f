// Stand-in for androidx NotificationCompat under its shrunk name (plain: d_2 is the Builder, building a
// platform android.app.Notification).
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class n_2 {
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Channel id. */
        public d_2 f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** Content title. */
        public d_2 i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public d_2 h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** When. */
        public d_2 t(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Small icon. */
        public d_2 q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public d_2 k(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Content intent. */
        public d_2 g(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Build. */
        public Notification b() {
            return builder.build();
        }
    }
}
