// Stand-in for Facebook Login, a sign-in service that needs Facebook's servers: signs in the
// Facebook account held on this device and hands back its id and name, with only the members this
// app calls.
package com.facebook.login;

import android.app.Activity;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String[] deviceAccount = {"fb-1000001", "Alex Rivera"};
    private String userId;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The Facebook account this device holds ({id, name}); one by default, none after a null id.
     */
    public static void setDeviceAccount(String userId, String name) {
        deviceAccount = userId == null ? null : new String[]{userId, name};
    }

    /**
     * Signs in the device's account: the listener gets its id and name, or nulls when there is none.
     */
    public void logIn(Activity activity, OnLoginListener listener) {
        String[] account = deviceAccount == null ? new String[2] : deviceAccount;
        userId = account[0];
        listener.onLogin(account[0], account[1]);
    }

    public void logOut() {
        userId = null;
    }

    public interface OnLoginListener {
        void onLogin(String userId, String name);
    }
}
