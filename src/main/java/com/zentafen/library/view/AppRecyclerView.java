/*
 * Wraps whatever adapter is set in an inner adapter that puts the header views at positions 0 to
 * n-1 and shifts the real rows after them. Headers get their own view types, counted up from
 * Integer.MIN_VALUE, and onCreateViewHolder turns such a type back into a header index. The
 * wrapper reads the header list and the wrapped adapter on every call, so a new header or changed
 * rows only need a full refresh of the wrapper.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views before its adapter's rows.
 */
public class AppRecyclerView extends RecyclerView {
    /**
     * Kept in insertion order. The returned list is the live one, so changes made through it skip
     * the refresh in addHeaderView.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * The caller's adapter; every position handed to it is already shifted past the headers.
     */
    private Adapter<ViewHolder> rows;

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // getAdapter returns the header wrapper here, so the refresh counts the new header. Before
        // setAdapter there is nothing to refresh.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        rows = adapter;
        HeaderAdapter wrapper = new HeaderAdapter();
        // Only whole-set change notices from the rows are passed on, each as a full refresh of the
        // wrapper.
        rows.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }
        });
        // The parent class only ever sees the wrapper, never the caller's adapter.
        super.setAdapter(wrapper);
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // With two headers, positions 0 and 1 get types MIN_VALUE and MIN_VALUE+1, and
            // position 2 asks the rows for their type at 0. Row types are expected to stay out of
            // that low range.
            return position < headerViews.size() ? Integer.MIN_VALUE + position : rows.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType < Integer.MIN_VALUE + headerViews.size()) {
                // The header's own view is wrapped as it is, in an empty subclass because
                // ViewHolder is abstract. Type MIN_VALUE+1 gives header 1.
                return new ViewHolder(headerViews.get(viewType - Integer.MIN_VALUE)) {
                };
            }
            return rows.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header views come already filled in, so only row positions are bound, shifted back
            // by the header count.
            if (position >= headerViews.size()) {
                rows.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + rows.getItemCount();
        }
    }
}
