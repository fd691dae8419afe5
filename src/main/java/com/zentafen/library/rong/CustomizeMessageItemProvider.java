package com.zentafen.library.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.R;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Draws the app's {@link CustomizeMessage}s in a conversation: a gift sent (type 2) or asked for
 * (type 3), with the gift's picture and the sender's avatar, on the sender's side. The app names
 * its gender dictionary for the sender's default avatar.
 */
public abstract class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.customize_message_item, group, false);
    }

    /**
     * The content is the gift's JSON, with its sender as "sendUser".
     */
    @Override
    public void bindView(View v, int position, CustomizeMessage content, Message message) {
        JsonObject gift = JsonParser.parseString(content.getContent()).getAsJsonObject();
        boolean mine = message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
        ((LinearLayout) v).setGravity(mine ? Gravity.END : Gravity.START);
        Tools.loadAvatar(v.findViewById(R.id.customize_message_item_avatar_iv), new Gson().fromJson(gift.get("sendUser"), BaseUserInfo.class), getGenderParams());
        Glide.with(v).load(gift.get("giftIcon").getAsString()).into((ImageView) v.findViewById(R.id.customize_message_item_gift_iv));
        ((TextView) v.findViewById(R.id.customize_message_item_content_tv)).setText(getContentSummary(content));
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        String giftName = JsonParser.parseString(data.getContent()).getAsJsonObject().get("giftName").getAsString();
        return new SpannableString(UIHelper.getString(data.getType() == 3 ? R.string.message_gift_ask_for : R.string.message_gift_sent, giftName));
    }

    /**
     * {dictionary id, type id} of the gender dictionary.
     */
    protected abstract int[] getGenderParams();
}
