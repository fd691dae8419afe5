package com.jalritec.pure.manager;

import com.jalritec.pure.entity.AppUserInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.manager.AppUserManager;

/**
 * The app's user manager: once created, the cached user is handed out as an {@link AppUserInfo}.
 */
public class MyUserManager extends AppUserManager {

    @Override
    protected Class<? extends BaseUserInfo> getUserInfoClass() {
        return AppUserInfo.class;
    }
}
