/*
 * Binds each search result to a row inflated from search_item and turns a tap into a deep-link
 * view intent. onCreateViewHolder only inflates. All per-result state is set in onBindViewHolder,
 * which runs again each time a recycled row shows another result, so every text and visibility is
 * set on each bind.
 */
package com.jalritec.pure.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.SearchInfo;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.search.entity.SearchTabType;

/**
 * Search results: avatar (the gender's art until it loads), name, age, VIP mark, distance, online
 * and recently-active marks; a tap opens the user's profile card.
 */
public class SearchAdapter extends GeneralRecyclerAdapter {

    public SearchAdapter(Context mContext, SearchTabType searchTabType) {
        super(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the row's
        // views are looked up by id on every bind rather than kept in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchInfo info = getItem(position);
        View view = holder.itemView;
        // The gender art is chosen from the user's gender, the gender dictionary id and the detail
        // type. The same drawable is the placeholder while the avatar loads and the error image if
        // it fails.
        int[] genderParams = new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        int genderArt = Tools.getUserGenderAvatarSvgCircleImg(info.getGender(), genderParams);
        Glide.with(mContext).load(info.getAvatar()).placeholder(genderArt).error(genderArt)
                .into((ImageView) view.findViewById(R.id.search_item_avatar_iv));
        ((TextView) view.findViewById(R.id.search_item_name_tv)).setText(info.getNickName());
        ((TextView) view.findViewById(R.id.search_item_age_tv)).setText(String.valueOf(Tools.getAgeByBirth(info.getBirthday())));
        ((TextView) view.findViewById(R.id.search_item_distance_tv)).setText(UIHelper.getString(R.string.search_distance, info.getDistance()));
        // Each mark is set both ways, VISIBLE or GONE, so a recycled row never keeps a mark from
        // the result it showed before, and a hidden mark takes no space.
        view.findViewById(R.id.search_item_vip_tv).setVisibility(info.isVipFlag() ? View.VISIBLE : View.GONE);
        // Only an online status of exactly 1 shows the mark; any other value hides it.
        view.findViewById(R.id.search_item_online_tv).setVisibility(info.getOnlineStatus() == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.search_item_active_tv).setVisibility(info.isRecentlyActiveFlag() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            Uri uri = Uri.parse("yohoo://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail").appendPath("params")
                    .appendQueryParameter("nickName", info.getNickName())
                    .appendQueryParameter("userId", info.getUserId()).build();
            // The listener captures this bind's info, so a rebind replaces it. mContext must be
            // able to start an activity without FLAG_ACTIVITY_NEW_TASK, as an Activity can.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
    }
}
