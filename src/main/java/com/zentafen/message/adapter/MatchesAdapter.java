package com.zentafen.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

/**
 * The matches, users who liked the signed-in user back; a tap opens the chat. Apps name their
 * gender dictionary for the default avatars.
 */
public abstract class MatchesAdapter extends UserItemAdapter<ObjectUserInfo> {

    public MatchesAdapter(Context mContext) {
        super(mContext, R.layout.user_card_item);
    }

    @Override
    protected void bindItem(View item, ObjectUserInfo user) {
        Tools.loadAvatar(item.findViewById(R.id.user_item_avatar_iv), user, getGenderParams());
        ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(user.getNickName());
        item.setOnClickListener(v -> UIHelper.startChatActivity(Tools.getCacheRongUser(user)));
    }

    protected abstract int[] getGenderParams();
}
