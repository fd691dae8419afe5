/*
 * Gives the inherited login screen the simple class name of this app's SplashActivity.
 */
package com.jalritec.pure.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/app/LoginActivity")
public class LoginActivity extends com.zentafen.sign.activity.LoginActivity {
    @Override
    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }

}
