package com.zentafen.main.activity;

import android.view.View;
import android.widget.ImageView;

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
        avatarIv.setVisibility(View.VISIBLE);
        Tools.loadAvatar(avatarIv, user, getGenderParams());
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    protected abstract int[] getGenderParams();
}
