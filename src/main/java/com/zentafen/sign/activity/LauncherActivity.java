package com.zentafen.sign.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The launcher entry: opens the app's splash route and closes.
 */
public abstract class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().build(getSplashActivity()).navigation(this);
        finish();
    }

    /**
     * The ARouter path of the splash.
     */
    protected abstract String getSplashActivity();
}
