/*
 * Recycler adapter that passes its context to GeneralRecyclerAdapter and defines no item views of
 * its own: holder creation returns null and binding does nothing.
 */
package com.jalritec.pure.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;

public class PlaceholderAdapter extends GeneralRecyclerAdapter {

    public PlaceholderAdapter(Context mContext) {
        super(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }
}
