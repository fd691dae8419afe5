/*
 * Checks what the test application set up at start: the route "/app/SplashActivity3" resolves to
 * SplashActivity, and the IM client's receive listener is an OnReceiveMessageWrapperListener.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalritec.pure.activity.SplashActivity;
import com.jalritec.pure.listener.OnReceiveMessageWrapperListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;

/**
 * The application starts the router with the app's routes and the IM with the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationRegistersRoutesAndImListener() {
        Postcard splash = ARouter.getInstance().build("/app/SplashActivity3");
        // completion fills in the postcard's destination from the registered route table, which
        // only works after the router was initialised at application start.
        LogisticsCenter.completion(splash);
        assertEquals(SplashActivity.class, splash.getDestination());
        assertTrue(RongIMClient.getOnReceiveMessageListener() instanceof OnReceiveMessageWrapperListener);
    }
}
