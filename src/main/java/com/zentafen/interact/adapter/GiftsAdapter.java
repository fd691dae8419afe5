/*
 * Holds the whole gift list in dataList but shows only the current page: getItemCount and
 * onBindViewHolder shift positions by page times pageSize. Without a RadioGroup pageSize stays
 * Integer.MAX_VALUE and the one page is the whole list; with one, pageSize is eight and each
 * setData rebuilds one button per page, with ids from 1, whose check sets page. selected is an
 * index into the whole list, so a selection survives page changes and is cleared only by a
 * replacing setData.
 */
package com.zentafen.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentafen.interact.R;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.view.AppRecyclerView;

import java.util.List;

/**
 * The gift grid, four to a row; a tap selects a gift. Given a RadioGroup, it shows the gifts a
 * page of two rows at a time, one radio button per page.
 */
public class GiftsAdapter extends GeneralRecyclerAdapter {
    /**
     * Also the span count of the grid.
     */
    private static final int COLUMNS = 4;
    private RadioGroup radioGroup;
    /**
     * MAX_VALUE means no paging; page then stays 0, so page * pageSize is 0 and cannot overflow.
     */
    private int pageSize = Integer.MAX_VALUE;
    /**
     * Zero-based; the button of a page has the id page + 1.
     */
    private int page;
    /**
     * Index into dataList, or -1 for none.
     */
    private int selected = -1;

    public GiftsAdapter(Context context, AppRecyclerView recyclerView, String targetId) {
        super(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
    }

    public GiftsAdapter(Context context, AppRecyclerView recyclerView, String targetId, RadioGroup radioGroup) {
        this(context, recyclerView, targetId);
        this.radioGroup = radioGroup;
        pageSize = COLUMNS * 2;
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // clearCheck reports -1, which is skipped so page stays.
            if (checkedId > 0) {
                page = checkedId - 1;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setData(List<?> rows, boolean replace) {
        if (replace) {
            // A replaced list drops the selection; an appended one keeps it.
            selected = -1;
        }
        super.setData(rows, replace);
        if (radioGroup != null) {
            radioGroup.clearCheck();
            radioGroup.removeAllViews();
            // The button count is the size divided by pageSize, rounded up: 17 gifts at 8 a page
            // give (17 + 7) / 8 = 3.
            for (int i = 1; i <= (dataList.size() + pageSize - 1) / pageSize; i++) {
                RadioButton button = new RadioButton(mContext);
                button.setId(i);
                radioGroup.addView(button);
            }
            if (radioGroup.getChildCount() > 0) {
                // Keeps the current page, or the last one if the list shrank: page 4 with 3
                // buttons checks button 3, which sets page to 2.
                radioGroup.check(Math.min(page + 1, radioGroup.getChildCount()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The items left from the page's start, at most pageSize and never below 0: 17 gifts on
        // page 2 give min(8, 17 - 16) = 1.
        return Math.max(0, Math.min(pageSize, dataList.size() - page * pageSize));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gifts_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position within the page is turned into an index into the whole list.
        int index = page * pageSize + position;
        GiftInfo giftInfo = getItem(index);
        View view = holder.itemView;
        Glide.with(mContext).load(giftInfo.getGiftIcon()).placeholder(R.mipmap.app_default_small_pic).into((ImageView) view.findViewById(R.id.gifts_item_icon_iv));
        ((TextView) view.findViewById(R.id.gifts_item_name_tv)).setText(mContext.getString(giftInfo.isVipExclusiveFlag()
                ? R.string.lab_gift_vip_item : R.string.lab_gift_item, giftInfo.getGiftName(), giftInfo.getCoins()));
        view.setSelected(index == selected);
        view.setOnClickListener(v -> {
            // Every card is rebound, so the card selected before loses its selected state.
            selected = index;
            notifyDataSetChanged();
        });
    }

    public GiftInfo getSelectItemObj() {
        // Null when nothing is selected or the index is past the end of the current list.
        return selected >= 0 && selected < dataList.size() ? getItem(selected) : null;
    }
}
