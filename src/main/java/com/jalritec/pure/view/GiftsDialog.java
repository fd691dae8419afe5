/*
 * Registers this gifts dialog with ARouter and overrides the adapter factory to bind gifts to the
 * inherited refresh view's list and target id.
 */
package com.jalritec.pure.view;

import android.content.Context;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.interact.adapter.GiftsAdapter;
import com.zentafen.library.view.AppRecyclerView;

@Route(path = "/app/GiftsDialog")
public class GiftsDialog extends com.zentafen.interact.view.GiftsDialog {

    @Override
    public GiftsAdapter getGiftsAdapter(Context context, RadioGroup radioGroup) {
        // refreshView must already be set when this runs, since its recycler view is read here for
        // the adapter.
        AppRecyclerView appRecyclerView = refreshView.getAppRecyclerView();
        return new GiftsAdapter(context,appRecyclerView,targetId,radioGroup);
    }
}
