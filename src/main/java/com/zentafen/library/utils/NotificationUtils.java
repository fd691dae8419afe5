/*
 * Wraps one NotificationCompat.Builder bound to a single channel. The constructor creates the
 * channel and the builder, each setter changes the builder and returns this for chaining, and
 * sendNotification fills in the title, text and icon and then posts the notification. The builder
 * is kept between calls, so settings from one send carry over to the next.
 */
package com.zentafen.library.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds and posts a notification on its own channel, which it creates with the given sound.
 */
public class NotificationUtils {
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationUtils(Context context, String channelId, String channelName, Uri sound) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. On those versions the channel's sound and importance
        // apply, and on older ones the builder's sound and priority do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel again with an existing id does not change its sound, so the first
            // sound given for an id stays.
            channel.setSound(sound, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(context, channelId).setSound(sound).setAutoCancel(true);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationUtils setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /**
     * Posts it under the id, replacing an earlier one with that id.
     */
    public void sendNotification(int id, String title, String body, int smallIconRes) {
        manager.notify(id, builder.setContentTitle(title).setContentText(body).setSmallIcon(smallIconRes).build());
    }
}
