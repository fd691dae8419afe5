/*
 * Shows one list of related users in a two-column grid that pages through the server. The refresh
 * view asks for a page through onRefresh or onLoadMore, the presenter posts to the list's path,
 * and findDataCallBack ends the refresh and hands the parsed page to the view. The tab type read
 * from the arguments in initViews picks both the request path and the upgrade event, and loadData
 * uses the refresh view set there, so initViews must run first. A tap on the upgrade bar goes
 * through onDelayClick.
 */
package com.zentafen.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;

/**
 * One page of the contacts tab: the users who liked the signed-in user or visited their profile,
 * two to a row. A non-VIP user sees the rows locked, under a bar that leads to the upgrade screen.
 * Apps supply the adapter and the upgrade screen's event.
 */
public abstract class ContactsChildFragment extends BaseMvpFragment<IBaseView, ContactsPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    /**
     * Set from the "contactsTabType" argument that ContactsFragment.showChild puts in; a null
     * value makes onRefresh ask for the visitors path.
     */
    private ContactsTabType tabType;
    private GeneralRefreshView refreshView;

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_child, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        tabType = (ContactsTabType) getArguments().getSerializable("contactsTabType");
        View upgradeView = rootView.findViewById(R.id.contacts_child_upgrade_tv);
        // The VIP flag is read once here, so the bar keeps this visibility for the life of the
        // view.
        upgradeView.setVisibility(AppUserManager.Instance().isVipFlag() ? View.GONE : View.VISIBLE);
        upgradeView.setOnClickListener(new ClickListener());
        refreshView = rootView.findViewById(R.id.contacts_child_refresh_view);
        // The 2 is the column count of the grid.
        refreshView.getAppRecyclerView().setLayoutManager(new GridLayoutManager(mActivity, 2));
        refreshView.setBaseAdapter(getContactsAdapter(mActivity, tabType));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
    }

    @Override
    protected void loadData() {
        refreshView.loadData();
    }

    @Override
    protected void onDelayClick(View v) {
        PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex(tabType);
        UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // Only page is sent; pageSize is dropped, as the model always sends
        // GeneralRefreshView.PAGE_SIZE.
        mPresenter.findUsers(tabType == ContactsTabType.LikedMe ? Constants.FIND_LIKED_ME_URL : Constants.FIND_VISITORS_URL, page);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        // A further page is the same request with a higher page number.
        onRefresh(page, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Called for every answer, failed or not, before its data is checked.
        refreshView.refreshComplete(result);
        // Only a successful answer with code 200 is parsed; on any other answer this method leaves
        // the list's data alone.
        if (result.isSuccess() && result.getCode() == 200) {
            // The data is read as a page of ObjectUserInfo.
            refreshView.setRecyclerData(new Gson().fromJson(result.getData(), new TypeToken<PageDates<ObjectUserInfo>>() {
            }.getType()), true);
        }
    }

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsType);

    protected abstract GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType contactsType);
}
