package com.zentafen.library.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.event.UserCoinsMinutes;

/**
 * Keeps the signed-in user, the session token, the coins and the push token, in memory and in the
 * app's preferences. An app hands out its own user type by subclassing this manager: the newest
 * instance is the one {@link #Instance()} returns.
 */
public class AppUserManager {
    private static final String PREFS = "appUser";
    private static AppUserManager instance;
    private final Gson gson = new Gson();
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
     * Signs in the user the server answered with: the user record, its token and its coins.
     */
    public void saveLogin(String userJson) {
        JsonObject json = JsonParser.parseString(userJson).getAsJsonObject();
        prefs().edit().putString("token", json.get("token").getAsString()).apply();
        setUserInfo(gson.fromJson(json, getUserInfoClass()));
        if (json.has("coinsMinutes")) {
            refreshMyCoinsMinutes(gson.fromJson(json.get("coinsMinutes"), UserCoinsMinutes.class));
        }
    }

    /**
     * Empty when nobody is signed in.
     */
    public String getToken() {
        return prefs().getString("token", "");
    }

    public BaseUserInfo getBaseUserInfo() {
        if (userInfo == null) {
            String json = prefs().getString("userInfo", null);
            if (json != null) {
                userInfo = gson.fromJson(json, getUserInfoClass());
            }
        }
        return userInfo;
    }

    public BaseUserInfo getUserInfo() {
        return getBaseUserInfo();
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
        prefs().edit().putString("userInfo", gson.toJson(userInfo)).apply();
    }

    /**
     * The app's switches sent with the user, or null.
     */
    public Parcelable getConfigurationInfo() {
        String json = prefs().getString("userInfo", null);
        return json == null ? null : gson.fromJson(JsonParser.parseString(json).getAsJsonObject().get("configInfo"), AppConfigInfo.class);
    }

    public boolean isVipFlag() {
        return getBaseUserInfo() != null && getBaseUserInfo().isVipFlag();
    }

    /**
     * The cached coins and minutes, or null before the server sent them.
     */
    public UserCoinsMinutes getMyCoinsMinutes() {
        return gson.fromJson(prefs().getString("coinsMinutes", null), UserCoinsMinutes.class);
    }

    /**
     * Stores the new coins and minutes and tells the screens.
     */
    public void refreshMyCoinsMinutes(UserCoinsMinutes coinsMinutes) {
        prefs().edit().putString("coinsMinutes", gson.toJson(coinsMinutes)).apply();
        EventBusManager.Instance().post(coinsMinutes);
    }

    public String getPushToken() {
        return prefs().getString("pushToken", "");
    }

    public void setPushToken(String pushToken) {
        prefs().edit().putString("pushToken", pushToken).apply();
    }

    public void clearUserInfo() {
        userInfo = null;
        prefs().edit().clear().apply();
    }

    /**
     * The IM token the server sent with the user, or empty.
     */
    public String getRyToken() {
        JsonElement token = JsonParser.parseString(prefs().getString("userInfo", "{}")).getAsJsonObject().get("ryToken");
        return token == null ? "" : token.getAsString();
    }
}
