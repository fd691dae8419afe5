/*
 * Configures the shared registration flow for this app: the list of step fragments, the splash
 * class name and the route opened afterwards. initViews reads "basicInfo" and only then lets the
 * base class set up, so identityType is already known when getRegisterFragment builds the steps.
 */
package com.jalritec.pure.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;
import com.jalritec.pure.entity.DistBasicInfo;
import com.jalritec.pure.fragment.RegisterAvatarFragment;
import com.jalritec.pure.fragment.RegisterBirthDayFragment;
import com.jalritec.pure.fragment.RegisterGenderFragment;
import com.jalritec.pure.fragment.RegisterLocationFragment;
import com.jalritec.pure.fragment.RegisterNickFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/RegisterActivity")
public class RegisterActivity extends com.zentafen.sign.activity.RegisterActivity {
    private int identityType;

    @Override
    public List<BaseRegisterFragment> getRegisterFragment() {
        List<BaseRegisterFragment> registerFragments = new ArrayList<>();
        // Type 1 puts the email and password steps first, for seven steps in all; any other type
        // starts at the nickname step with five.
        if (identityType == 1) {  //1：普通邮箱注册
            registerFragments.add(new RegisterEmailFragment());
            registerFragments.add(new RegisterPassFragment());
        }
        registerFragments.add(new RegisterNickFragment());
        registerFragments.add(new RegisterGenderFragment());
        registerFragments.add(new RegisterBirthDayFragment());
        registerFragments.add(new RegisterLocationFragment());
        registerFragments.add(new RegisterAvatarFragment());
        return registerFragments;
    }

    @Override
    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        DistBasicInfo basicInfo = super.getIntent().getParcelableExtra("basicInfo");
        // Without basicInfo, super.initViews is never called and the base setup does not run.
        if (basicInfo != null) {
            identityType = basicInfo.getIdentityType();
            super.basicInfo = basicInfo;
            super.initViews();
        }
    }

    @Override
    public String getRoutePath() {
        // Route path handed to the base class as the screen to open after registration.
        return "/app/MainActivity";
    }
}
