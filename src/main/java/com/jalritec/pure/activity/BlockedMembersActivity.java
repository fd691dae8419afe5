/*
 * Registers the blocked-members screen under its app route and gives the parent activity this
 * app's adapter for the list. Everything else about the screen comes from the parent.
 */
package com.jalritec.pure.activity;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.jalritec.pure.adapter.BlockedMembersAdapter;

@Route(path = "/app/BlockedMembersActivity")
public class BlockedMembersActivity extends com.zentafen.main.activity.BlockedMembersActivity {

    @Override
    protected GeneralRecyclerAdapter getBlockedMembersAdapter(Context context) {
        return new BlockedMembersAdapter(context);
    }

}
