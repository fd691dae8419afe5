/*
 * Hosts one paged search result list. The refresh view is wired to the subclass's adapter and to
 * this activity as its loading listener, and the first load starts as soon as the views are set
 * up. Requests for pages arrive through the listener callbacks, which subclasses implement, and
 * each answer ends in loadedDataOperate.
 */
package com.zentafen.search.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.search.R;
import com.zentafen.search.presenter.SearchPresenter;

/**
 * The search results screen: the app sends each page's request and shows the answers.
 */
public abstract class SearchActivity extends BaseMvpActivity<IBaseView, SearchPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    protected GeneralRefreshView generalRefreshView;
    protected GeneralRecyclerAdapter baseAdapter;

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_activity);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.search_results);
        // The header's right-hand action is hidden on this screen.
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        generalRefreshView = findViewById(R.id.search_list_refresh_view);
        baseAdapter = getRecyclerAdapter(this);
        // The adapter and listener are handed over before initAppRecyclerView, and loadData comes
        // last, so the first load already has both in place.
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
    }

    protected abstract GeneralRecyclerAdapter getRecyclerAdapter(Context mContext);

    /**
     * After an answer; currPage is 0 when it failed.
     */
    protected void loadedDataOperate(int startPosition, int currPage) {
        // Only a failed answer shows a toast; a successful one needs nothing more here.
        if (currPage == 0) {
            UIHelper.showToast(R.string.network_request_failed);
        }
    }
}
