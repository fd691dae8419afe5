package com.zentafen.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.R;
import com.zentafen.main.activity.BlockedMembersActivity;

/**
 * A blocked user with the button that unblocks it on the {@link BlockedMembersActivity} the
 * adapter is made for. Apps name their gender dictionary for the default avatars.
 */
public abstract class BlockedMembersAdapter extends UserItemAdapter<ObjectUserInfo> {

    public BlockedMembersAdapter(Context mContext) {
        super(mContext, R.layout.user_list_item);
    }

    @Override
    protected void bindItem(View item, ObjectUserInfo user) {
        Tools.loadAvatar(item.findViewById(R.id.user_item_avatar_iv), user, getGenderParams());
        ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(user.getNickName());
        TextView unblockTv = item.findViewById(R.id.user_item_operate_tv);
        unblockTv.setText(R.string.blocked_members_unblock);
        unblockTv.setVisibility(View.VISIBLE);
        unblockTv.setOnClickListener(v -> ((BlockedMembersActivity) mContext).unblockUser(user.getUserId()));
    }

    protected abstract int[] getGenderParams();
}
