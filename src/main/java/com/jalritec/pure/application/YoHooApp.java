/*
 * On start this runs the parent setup and then instantiates the user and Agora managers. On logout
 * it opens the splash route and signs out of Rong, Facebook and Firebase. It also gives the parent
 * App this package's message item provider and incoming-message listener.
 */
package com.jalritec.pure.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.jalritec.pure.activity.SplashActivity;
import com.jalritec.pure.listener.OnReceiveMessageWrapperListener;
import com.jalritec.pure.manager.MyUserManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class YoHooApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();

        new MyUserManager();
        AgoraEngineManager.Instance();
    }

    @Override
    public void exitAppStartSplash() {
        super.exitAppStartSplash();

        // Splash navigation is issued first. Then the sign-outs run, the stored user info is
        // cleared and the messaging token is deleted.
        startSplashActivity();
        RongIM.getInstance().logout();
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        AppUserManager.Instance().clearUserInfo();
        FirebaseMessaging.getInstance().deleteToken();

        String className = SplashActivity.class.getSimpleName();
        ActivityFinish activityFinish = new ActivityFinish(true, className);
        // The event carries true and the splash screen's simple class name, and listeners on the
        // bus decide what to do with them.
        EventBusManager.Instance().post(activityFinish);
    }

    @Override
    public CustomizeMessageItemProvider getCustomizeMessageItemProvider() {
        // This is fully qualified because the imported library class with the same simple name is
        // the declared return type.
        return new com.jalritec.pure.rong.CustomizeMessageItemProvider();
    }

    private void startSplashActivity() {
        ARouter.getInstance().build("/app/SplashActivity3").navigation();
    }

    @Override
    public RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener() {
        return new OnReceiveMessageWrapperListener();
    }
}
