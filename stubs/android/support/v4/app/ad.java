// Stand-in for the support library's notification compat classes, under the short names the app
// calls: ad.d is the notification builder, ad.c the big text style. Both hand on to the framework.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class ad {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        public d a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        public d a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }

    public static class c {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c a(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }
}
