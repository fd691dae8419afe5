package com.zentafen.sign.activity.splash;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The splash: the ways to sign in or up.
 */
public abstract class SplashActivity3 extends AppCompatActivity {

    /**
     * Opens the app's registration for an account the server does not know yet.
     */
    protected abstract void startRegisterActivity(int identityType, String openId, String nickName);
}
