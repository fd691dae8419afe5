package com.zentafen.library.application;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.Tools;

import java.lang.reflect.Method;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The framework's application: starts the router, loads the dictionaries and starts the IM with
 * the app's message provider and receive listener.
 */
public abstract class App extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initRouter();
        AppDataManager.Instance().refresh();
        RongIM.init(this);
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.registerMessageType(GeneralCallMessage.class);
        RongIM.registerMessageTemplate(getCustomizeMessageItemProvider());
        RongIMClient.setOnReceiveMessageListener(getOnReceiveMessageWrapperListener());
    }

    /**
     * Registers the route tables the ARouter compiler wrote for this build and for ARouter itself
     * (what the arouter-register Gradle plugin writes into Android builds; neither has interceptors), then starts ARouter.
     */
    private void initRouter() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : new String[]{"Root$$app", "Providers$$app", "Root$$arouterapi", "Providers$$arouterapi"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }

    /**
     * Ends the session; apps sign out of their services and reopen the splash. The saved search
     * filter goes too, so the next account starts from the defaults.
     */
    public void exitAppStartSplash() {
        Tools.updateDataSp("searchFilterKey", null);
    }

    public abstract CustomizeMessageItemProvider getCustomizeMessageItemProvider();

    public abstract RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener();
}
