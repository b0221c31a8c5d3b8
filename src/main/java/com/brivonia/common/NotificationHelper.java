/*
 * Posts a system notification in one call: it gets the notification manager, on Android 8.0 and
 * later registers a channel first, then builds an auto-cancelling notification and posts it under
 * a fresh id.
 */
package com.brivonia.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a plain system notification.
 */
public class NotificationHelper {

    /**
     * Every notification posted here shares this one channel id.
     */
    private static final String CHANNEL_ID = "default";

    /**
     * @param contentIntent started when the notification is tapped; null for none
     * @param largeIcon     shown beside the text; null for none
     */
    public static void show(Context context, String title, String text, int smallIcon,
                            PendingIntent contentIntent, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on, and a notification there needs one; the title
            // passed in also becomes the channel's user-visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);
        // The id is the current time in milliseconds cut down to an int, so each call normally
        // adds a separate notification instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
