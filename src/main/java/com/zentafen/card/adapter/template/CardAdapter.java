/*
 * Keeps the deck's items in its own list and works with one card view that it never creates:
 * getView only passes the given view to bindView. The find helpers let a subclass's bindView reach
 * a section by id or tag, so different cards can bind different sets of sections.
 */
package com.zentafen.card.adapter.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentafen.library.view.ConstrainImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The deck's data. The panel hands each card view it built to {@link #bindView}; the lookups give
 * a card's section, adding it when missing, and show it again, since a reused card may have it
 * hidden.
 */
public abstract class CardAdapter<T> extends BaseAdapter {
    /**
     * Owned copy: later changes to the list a caller passed in do not reach the deck until
     * notifyDataSetChanged(List) is called again.
     */
    private final List<T> data = new ArrayList<>();

    public abstract void bindView(View view, int i);

    /**
     * Replaces the items rather than appending to them; an empty list gives getCount 0. Registered
     * observers are then told of the change.
     */
    public void notifyDataSetChanged(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change with each reload.
        return i;
    }

    @Override
    public View getView(int i, View cardView, ViewGroup parent) {
        // cardView must be non-null; nothing is inflated here.
        bindView(cardView, i);
        return cardView;
    }

    protected View findViewById(ViewGroup parent, int id, int layoutId) {
        View view = parent.findViewById(id);
        if (view == null) {
            // A new section goes at the end of parent, after every section already there.
            // Inflating with attachToRoot false keeps the layout's params for addView.
            view = add(parent, LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            view.setId(id);
        }
        // Shown even when it was found, since binding an earlier card may have hidden it.
        return shown(view);
    }

    protected View findViewByTag(ViewGroup parent, String tag, int layoutId) {
        View view = parent.findViewWithTag(tag);
        if (view == null) {
            view = add(parent, LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            view.setTag(tag);
        }
        return shown(view);
    }

    protected View findViewByView(ViewGroup parent, int id) {
        View view = parent.findViewById(id);
        if (view == null) {
            // A bare View with no layout, at default size.
            view = add(parent, new View(parent.getContext()));
            view.setId(id);
        }
        return shown(view);
    }

    protected ConstrainImageView findViewByImageView(ViewGroup parent, int id) {
        View view = parent.findViewById(id);
        if (view == null) {
            view = add(parent, new ConstrainImageView(parent.getContext()));
            view.setId(id);
        }
        // The cast holds for a view added here, but throws ClassCastException if the id already
        // belongs to a different view type.
        return (ConstrainImageView) shown(view);
    }

    private static View add(ViewGroup parent, View view) {
        parent.addView(view);
        return view;
    }

    private static View shown(View view) {
        view.setVisibility(View.VISIBLE);
        return view;
    }
}
