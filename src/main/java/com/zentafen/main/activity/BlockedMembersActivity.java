/*
 * Lists blocked users through the shared user list screen, which loads them from the blocked-users
 * address under the blocked-members title. An unblock request goes through the presenter. When the
 * reply tagged "unblockUser" arrives, a success reloads the list and a failure shows a toast.
 */
package com.zentafen.main.activity;

import android.content.Context;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.Result;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * The users the signed-in user blocked; unblocking one reloads the list. Apps supply the adapter,
 * whose rows call {@link #unblockUser(String)}.
 */
public abstract class BlockedMembersActivity extends UserListActivity {

    public BlockedMembersActivity() {
        super(Constants.FIND_BLOCKED_USERS_URL, R.string.blocked_members_title);
    }

    @Override
    protected GeneralRecyclerAdapter getUsersAdapter() {
        return getBlockedMembersAdapter(this);
    }

    public void unblockUser(String userId) {
        mPresenter.unblockUser(userId);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // The base class handles every reply first; only the unblock reply is then treated here.
        super.findDataCallBack(result, obj);
        if ("unblockUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Success needs both the success flag and code 200; the reload then fetches the
                // list without the unblocked user.
                refreshView.loadData();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    protected abstract GeneralRecyclerAdapter getBlockedMembersAdapter(Context context);
}
