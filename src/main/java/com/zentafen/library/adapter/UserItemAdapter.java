/*
 * Inflates one fixed layout for every row and hands each row's view and object to bindItem. The
 * view holder is a bare anonymous subclass, so subclasses look up child views inside bindItem.
 */
package com.zentafen.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of one item layout, which a subclass fills from each row's object.
 */
public abstract class UserItemAdapter<T> extends GeneralRecyclerAdapter {
    private final int layoutResId;

    public UserItemAdapter(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItem casts the row to T without a check, so a row of another type fails with
        // ClassCastException when a subclass's bindItem receives it.
        bindItem(holder.itemView, getItem(position));
    }

    protected abstract void bindItem(View item, T row);
}
