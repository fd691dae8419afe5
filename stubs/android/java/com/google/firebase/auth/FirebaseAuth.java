// Stand-in for Firebase Auth with Google sign-in, services that need Google's servers: signs in the
// Google account held on this device and hands back its uid and display name, with only the
// members this app calls.
package com.google.firebase.auth;

import android.app.Activity;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static String[] deviceAccount = {"g-1000001", "Jordan Lee"};
    private String uid;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * The Google account this device holds ({uid, display name}); one by default, none after a null id.
     */
    public static void setDeviceAccount(String uid, String name) {
        deviceAccount = uid == null ? null : new String[]{uid, name};
    }

    /**
     * Signs in with the device's Google account: the listener gets its uid and display name, or
     * nulls when there is none.
     */
    public void signInWithGoogle(Activity activity, OnSignInListener listener) {
        String[] account = deviceAccount == null ? new String[2] : deviceAccount;
        uid = account[0];
        listener.onSignIn(account[0], account[1]);
    }

    public void signOut() {
        uid = null;
    }

    public interface OnSignInListener {
        void onSignIn(String uid, String name);
    }
}
