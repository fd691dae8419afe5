/*
 * Keeps one process-wide call engine and one current call listener. joinChannel stores the
 * listener and marks a call as under way, and leaveChannel clears both. The engine's join and
 * offline callbacks are posted to the main thread and read the listener only when they run there.
 * So when leaveChannel runs on the main thread first, a callback still waiting in the queue is
 * dropped.
 */
package com.zentafen.interact.manager;

import android.os.Handler;
import android.os.Looper;

import com.zentafen.library.application.App;
import com.zentafen.library.manager.AppUserManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Holds the call engine and whether a call is under way: one channel at a time, whose comings
 * and goings reach the screen in it on the main thread.
 */
public class AgoraEngineManager {
    /**
     * Built eagerly, so the engine is created the first time the class is touched. App.mContext
     * must already be set by then.
     */
    private static final AgoraEngineManager instance = new AgoraEngineManager();
    private static final String APP_ID = "yohoo";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RtcEngine engine;
    private CallListener listener;
    private boolean calling;

    private AgoraEngineManager() {
        engine = RtcEngine.create(App.mContext, APP_ID, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                main.post(() -> {
                    if (listener != null) {
                        listener.onUserJoined(uid);
                    }
                });
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                main.post(() -> {
                    if (listener != null) {
                        listener.onUserOffline(uid);
                    }
                });
            }
        });
    }

    public static AgoraEngineManager Instance() {
        return instance;
    }

    public boolean isCalling() {
        return calling;
    }

    /**
     * Joins the channel as the signed-in user, leaving any other.
     */
    public void joinChannel(String channelId, CallListener listener) {
        this.listener = listener;
        calling = true;
        // The uid is the signed-in user's id parsed as an int, so that id must be a decimal string
        // in int range or parseInt throws. The listener and the calling flag are already set when
        // this line runs.
        engine.joinChannel(null, channelId, null, Integer.parseInt(AppUserManager.Instance().getBaseUserInfo().getUserId()));
    }

    public void leaveChannel() {
        listener = null;
        calling = false;
        engine.leaveChannel();
    }

    public interface CallListener {
        void onUserJoined(int uid);

        void onUserOffline(int uid);
    }
}
