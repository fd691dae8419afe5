/*
 * Lists the call history in a paging refresh view, which is the fragment's whole layout. The view
 * calls onRefresh and onLoadMore with the page to fetch, and both send the same request through
 * the interact presenter. findDataCallBack ends the loading state and passes the parsed page back
 * to the view. Each row stays a raw JSON object, which the adapter reads for the other party, the
 * caller id and the time.
 */
package com.zentafen.message.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.message.R;

/**
 * The calls page of the message tab: the signed-in user's calls the server recorded, the newest
 * first, each with the other party. Apps name their gender dictionary for the default avatars.
 */
public abstract class VideoCallFragment extends BaseMvpFragment<IBaseView, InteractPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private GeneralRefreshView refreshView;

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh view is created in code rather than inflated, and kept so the later
        // callbacks can reach it.
        return refreshView = new GeneralRefreshView(inflater.getContext(), null);
    }

    @Override
    protected void initViews(View rootView) {
        refreshView.setBaseAdapter(new CallsAdapter());
        refreshView.setLoadingListener(this);
        // Runs after the adapter and listener are set, because it builds the list from them.
        refreshView.initAppRecyclerView();
    }

    @Override
    protected void loadData() {
        // Lets the refresh view start its own first load, which reaches the presenter through one
        // of the callbacks below.
        refreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // Both callbacks pass an empty first argument; only the page number changes between
        // requests, and pageSize is not sent.
        mPresenter.getNewCallData("", page);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.getNewCallData("", page);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Runs on every result, success or failure, so the loading state always ends.
        refreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // Rows stay JsonObject rather than a typed class, and the true flag is passed alike
            // for a refresh and for a further page.
            refreshView.setRecyclerData(new Gson().fromJson(result.getData(), new TypeToken<PageDates<JsonObject>>() {
            }.getType()), true);
        }
    }

    protected abstract int[] getGenderParams();

    /**
     * A call: the other party, whether the user called or was called, and when.
     */
    private class CallsAdapter extends UserItemAdapter<JsonObject> {

        CallsAdapter() {
            super(mActivity, R.layout.user_list_item);
        }

        @Override
        protected void bindItem(View item, JsonObject call) {
            // The other party is nested under userInfo and is parsed again on each bind.
            ObjectUserInfo user = new Gson().fromJson(call.get("userInfo"), ObjectUserInfo.class);
            Tools.loadAvatar(item.findViewById(R.id.user_item_avatar_iv), user, getGenderParams());
            ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(user.getNickName());
            // The call counts as outgoing when its caller id equals the signed-in user's id, and
            // as incoming otherwise; createTime is read as milliseconds and formatted month first,
            // for example 03-14 09:05.
            boolean outgoing = call.get("callerId").getAsString().equals(AppUserManager.Instance().getBaseUserInfo().getUserId());
            ((TextView) item.findViewById(R.id.user_item_info_tv)).setText(getString(outgoing ? R.string.message_call_out : R.string.message_call_in,
                    DateFormat.format("MM-dd HH:mm", call.get("createTime").getAsLong())));
        }
    }
}
