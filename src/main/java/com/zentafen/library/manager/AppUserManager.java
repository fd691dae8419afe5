package com.zentafen.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;

/**
 * Keeps the signed-in user and the session token, in memory and in the app's preferences. An app
 * hands out its own user type by subclassing this manager: the newest instance is the one
 * {@link #Instance()} returns.
 */
public class AppUserManager {
    private static final String PREFS = "appUser";
    private static AppUserManager instance;
    private BaseUserInfo userInfo;

    public AppUserManager() {
        instance = this;
    }

    public static AppUserManager Instance() {
        if (instance == null) {
            new AppUserManager();
        }
        return instance;
    }

    /**
     * The type the cached user is read back as.
     */
    protected Class<? extends BaseUserInfo> getUserInfoClass() {
        return BasicInfo.class;
    }

    private SharedPreferences prefs() {
        return App.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Empty when nobody is signed in.
     */
    public String getToken() {
        return prefs().getString("token", "");
    }

    public void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public BaseUserInfo getBaseUserInfo() {
        if (userInfo == null) {
            String json = prefs().getString("userInfo", null);
            if (json != null) {
                userInfo = new Gson().fromJson(json, getUserInfoClass());
            }
        }
        return userInfo;
    }

    public BaseUserInfo getUserInfo() {
        return getBaseUserInfo();
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
        prefs().edit().putString("userInfo", new Gson().toJson(userInfo)).apply();
    }

    public boolean isVipFlag() {
        return getBaseUserInfo() != null && getBaseUserInfo().isVipFlag();
    }

    public void clearUserInfo() {
        userInfo = null;
        prefs().edit().clear().apply();
    }
}
