package cn.rongcloud.rce.kit.config;

import android.app.NotificationManager;
import android.content.Context;

/** The app's notifications (the push count shown on them). */
public class NotificationModule {
    /** Clears the app's notifications and so their count. */
    public static void removeCount(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
