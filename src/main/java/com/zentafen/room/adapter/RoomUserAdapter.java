/*
 * Binds each room user to a tile inflated from the room item layout, filling in the nickname and
 * loading the avatar. Subclasses supply the gender parameters that the avatar loader receives.
 */
package com.zentafen.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.room.R;

/**
 * The users in a room, one tile each with avatar and name.
 */
public abstract class RoomUserAdapter extends GeneralRecyclerAdapter {

    public RoomUserAdapter(Context context, String roomId, int videoQuality) {
        super(context);
    }

    /**
     * Handed unchanged to the avatar loader on every bind.
     */
    protected abstract int[] getGenderParams();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.room_user_item, parent, false);
        // The holder is an empty anonymous subclass, because the bind step looks its views up by
        // id on itemView each time rather than caching them.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseUserInfo user = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.room_user_item_name_tv)).setText(user.getNickName());
        Tools.loadAvatar(holder.itemView.findViewById(R.id.room_user_item_avatar_iv), user, getGenderParams());
    }
}
