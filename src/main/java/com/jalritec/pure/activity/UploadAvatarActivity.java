/*
 * Routed avatar-upload screen that gives the base class its gender parameters and builds the basic
 * info to submit from the current user.
 */
package com.jalritec.pure.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.manager.AppUserManager;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;

@Route(path = "/app/UploadAvatarActivity")
public class UploadAvatarActivity extends com.zentafen.main.activity.UploadAvatarActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType(),
        };
    }

    @Override
    protected BasicInfo getBasicInfo(String avatar, int faceFlag) {
        // Casts the object from AppUserManager to AppUserInfo, which it must be, then sets avatar
        // and faceFlag on that same object rather than a new one and returns it.
        AppUserInfo baseUserInfo = (AppUserInfo) AppUserManager.Instance().getBaseUserInfo();
        baseUserInfo.setAvatar(avatar);
        baseUserInfo.setFaceFlag(faceFlag);
        return baseUserInfo;
    }
}
