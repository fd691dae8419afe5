/*
 * Gives the base message screen this app's matches adapter and ObjectUserInfo as its user class.
 */
package com.jalritec.pure.fragment;

import android.content.Context;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.jalritec.pure.adapter.MatchesAdapter;

public class MessageFragment extends com.zentafen.message.fragment.MessageFragment {
    @Override
    protected GeneralRecyclerAdapter getMatchesAdapter(Context context) {
        return new MatchesAdapter(context);
    }

    @Override protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    /**
     * The presenter's nearByStatusBar(false) is called before the base class loads data.
     */
    @Override protected void loadData() {
        mPresenter.nearByStatusBar(false);
        super.loadData();
    }
}
