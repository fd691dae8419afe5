package com.zentafen.main.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.R;

/**
 * "You like each other", opened by the push link yohoo://&lt;package&gt;/LikeEachOther?userInfo=:
 * the signed-in user and the match side by side. Apps name their gender dictionary for the
 * default avatars.
 */
public abstract class MutualMatchActivity extends UserPopupActivity {

    public MutualMatchActivity() {
        super(R.string.mutual_match_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        showAvatar(R.id.user_popup_my_avatar_iv, AppUserManager.Instance().getBaseUserInfo());
        showAvatar(R.id.user_popup_avatar_iv, objectUserInfo);
    }

    private void showAvatar(int viewId, BaseUserInfo user) {
        ImageView avatarIv = findViewById(viewId);
        avatarIv.setVisibility(android.view.View.VISIBLE);
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(Tools.getUserGenderAvatarSvgCircleImg(user.getGender(), getGenderParams()));
        Glide.with(this).load(user.getCropUrl(150)).apply(options).into(avatarIv);
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    protected abstract int[] getGenderParams();
}
