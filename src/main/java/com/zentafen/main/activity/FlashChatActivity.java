package com.zentafen.main.activity;

import android.widget.ImageView;

import com.zentafen.main.R;

/**
 * The flash-chat invitation, opened by the push link yohoo://&lt;package&gt;/FlashChat?userInfo=:
 * who wants to chat now. Apps read the user with their user type and load its avatar into
 * avatarIv.
 */
public abstract class FlashChatActivity extends UserPopupActivity {
    protected ImageView avatarIv;

    public FlashChatActivity() {
        super(R.string.flash_chat_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarIv = findViewById(R.id.user_popup_avatar_iv);
    }
}
