/*
 * Sends the inherited launcher to the "/app/SplashActivity3" route.
 */
package com.jalritec.pure.activity;

public class LauncherActivity extends com.zentafen.sign.activity.LauncherActivity {

    @Override
    protected String getSplashActivity() {
        return "/app/SplashActivity3";
    }
}
