/*
 * Routed say-hi screen that, once the base views are set up, shows a VIP badge and age for the
 * target user, and opens chat with the cached user built from that user's info.
 */
package com.jalritec.pure.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;

@Route(path = "/app/SayHiActivity")
public class SayHiActivity extends com.zentafen.main.activity.SayHiActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType(),
        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        /*目标用户类型标签*/
        AppUserInfo appUserInfo = (AppUserInfo) super.appUserInfo;
        // The cast above needs super.appUserInfo to be an AppUserInfo; resource 0 clears the
        // image, so a non-VIP user shows no badge.
        typeIv.setImageResource(appUserInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
        /*目标用户年龄*/
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        // An age of 0 hides the view, but the text is still set, so it would read 0 if the view
        // were shown again.
        if(age == 0){
            ageTv.setVisibility(View.GONE);
        }
        ageTv.setText(String.valueOf(age));
    }

    @Override
    protected void startChatActivity() {
        UIHelper.startChatActivity(Tools.getCacheRongUser(super.appUserInfo));
    }
}
