/*
 * Extends the shared flash chat screen: after the base views are set up, it loads the other user's
 * avatar, and it names ObjectUserInfo as that user's class.
 */
package com.jalritec.pure.activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class FlashChatActivity extends com.zentafen.main.activity.FlashChatActivity {
    @Override
    protected void initViews() {
        super.initViews();
        int[] dataParams = new int[2];
        dataParams[0] = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
        dataParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        // The placeholder is chosen from the user's gender through the gender dictionary and shows
        // until the 150 crop URL loads; circle and center crops are passed in that order.
        int placeholderResId = Tools.getUserGenderAvatarSvgCircleImg(objectUserInfo.getGender(), dataParams);
        RequestOptions options = new RequestOptions().placeholder(placeholderResId).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(objectUserInfo.getCropUrl(150)).apply(options).into(avatarIv);
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }
}
