package com.zentafen.library.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows that {@link com.zentafen.library.view.GeneralRefreshView} feeds page by
 * page.
 */
public abstract class GeneralRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    protected final List<Object> dataList = new ArrayList<>();

    public GeneralRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces the rows, or adds them after the ones shown.
     */
    public void setData(List<?> rows, boolean replace) {
        if (replace) {
            dataList.clear();
        }
        dataList.addAll(rows);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        return (T) dataList.get(position);
    }
}
