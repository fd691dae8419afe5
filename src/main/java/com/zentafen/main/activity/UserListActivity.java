/*
 * Shows a refreshable, paged list of users fetched from one server path, which the subclass
 * constructor fixes along with the title resource. GeneralRefreshView calls onRefresh or
 * onLoadMore with a page number. Both ask ContactsPresenter for that page of the path. The answer
 * comes back to findDataCallBack, which hands the refresh view the data parsed as PageDates of
 * ObjectUserInfo.
 */
package com.zentafen.main.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;

/**
 * A screen with one paged list of the users the server answers at a path.
 */
public abstract class UserListActivity extends BaseMvpActivity<IBaseView, ContactsPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    protected GeneralRefreshView refreshView;
    private final String path;
    private final int titleResId;

    /**
     * Subclasses must pass these from their own no-argument constructor, because Android creates
     * activities through that constructor.
     */
    protected UserListActivity(String path, int titleResId) {
        this.path = path;
        this.titleResId = titleResId;
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_list);
        return true;
    }

    @Override
    protected void initViews() {
        ((Toolbar) findViewById(R.id.activity_header_tool_view)).setTitle(titleResId);
        refreshView = findViewById(R.id.user_list_refresh_view);
        refreshView.setBaseAdapter(getUsersAdapter());
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        refreshView.loadData();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // pageSize is not passed on, so the length of a page is not set from here. Refresh and
        // load-more send the same request and differ only in page.
        mPresenter.findUsers(path, page);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.findUsers(path, page);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Only results whose tag equals path are handled; any other answer reaching this view is
        // ignored.
        if (path.equals(result.getTag())) {
            // refreshComplete runs for failed results too, while setRecyclerData runs only on
            // success.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // The TypeToken subclass keeps the generic type PageDates of ObjectUserInfo at
                // runtime, which a plain class literal would lose to erasure.
                refreshView.setRecyclerData(new Gson().fromJson(result.getData(), new TypeToken<PageDates<ObjectUserInfo>>() {
                }.getType()), true);
            }
        }
    }

    protected abstract GeneralRecyclerAdapter getUsersAdapter();
}
