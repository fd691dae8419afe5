/*
 * Routed splash screen that, when the base flow asks for registration, wraps gender, login id and
 * login token in a DistBasicInfo parcelable under the key basicInfo and navigates with ARouter to
 * /app/RegisterActivity.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.sign.activity.splash.SplashActivity3;
import com.jalritec.pure.entity.DistBasicInfo;

@Route(path = "/app/SplashActivity3")
public class SplashActivity extends SplashActivity3 {

    @Override
    protected void startRegisterActivity(int gender, String loginId, String loginToken) {
        DistBasicInfo distBasicInfo = new DistBasicInfo(gender, loginId, loginToken);
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", distBasicInfo);
        ARouter.getInstance().build("/app/RegisterActivity").with(bundle).navigation();
    }
}
