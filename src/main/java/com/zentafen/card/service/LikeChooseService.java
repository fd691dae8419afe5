/*
 * IntentService handles queued intents one at a time, in arrival order, on a single worker thread.
 * Each like or pass is posted synchronously before the next one starts, and the service stops
 * itself once the queue is empty.
 */
package com.zentafen.card.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends each like or pass of the deck ("likeChooseInfo") to the server, one after another, in the
 * foreground it is started in.
 */
public class LikeChooseService extends IntentService {
    private static final String CHANNEL_ID = "LikeChooseService";

    public LikeChooseService() {
        // The string names the worker thread.
        super(CHANNEL_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a service started with startForegroundService must call
        // startForeground promptly, and the notification needs a channel. The channel id doubles
        // as its visible name, at low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            // Notification id 2 identifies this foreground notification; the app icon is its small
            // icon.
            startForeground(2, new Notification.Builder(this, CHANNEL_ID).setSmallIcon(getApplicationInfo().icon).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LikeChooseInfo likeChooseInfo = intent.getParcelableExtra("likeChooseInfo");
        // Runs on the worker thread, so the synchronous post does not block the main thread.
        new OkHttpManager().postSync(Tools.getCompleteUrl(Constants.LIKE_CHOOSE_URL), new Gson().toJson(likeChooseInfo), null);
    }
}
