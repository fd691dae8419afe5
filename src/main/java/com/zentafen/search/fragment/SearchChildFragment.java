/*
 * Shows one paged result list of the search tab. Views are bound in initViews, but the first page
 * is fetched only when loadData runs. Both refresh and load-more rebuild the request from the
 * filter stored under "searchFilterKey", add the page asked for, and send it through the presenter
 * without a loading dialog. The subclass supplies the adapter and shows the answers.
 */
package com.zentafen.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.entity.SearchTabType;
import com.zentafen.search.presenter.SearchPresenter;

/**
 * One result page of the search tab (argument "searchTabType"): pages through the users matching
 * the stored filter; the app shows the answers.
 */
public abstract class SearchChildFragment extends BaseMvpFragment<IBaseView, SearchPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    protected SearchTabType searchTabType;
    protected GeneralRefreshView generalRefreshView;
    protected GeneralRecyclerAdapter baseAdapter;

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_list, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        // The tab type comes from the arguments set by SearchFragment's pager. requireArguments
        // throws if the fragment was created without arguments.
        searchTabType = (SearchTabType) requireArguments().getSerializable("searchTabType");
        generalRefreshView = rootView.findViewById(R.id.search_list_refresh_view);
        baseAdapter = getRecyclerAdapter(mActivity);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    protected abstract GeneralRecyclerAdapter getRecyclerAdapter(Context mContext);

    @Override
    public void onRefresh(int page, int pageSize) {
        search(page, pageSize);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        search(page, pageSize);
    }

    private void search(int page, int pageSize) {
        // The filter is read again for every page, so a submit in the filter panel applies from
        // the next refresh on. If "{}" comes back, Gson builds a request whose condition and page
        // are null, and the page is then set on it here.
        SearchParamInfo<?> searchParamInfo = new Gson().fromJson(Tools.getDataParam("searchFilterKey", "{}"), SearchParamInfo.class);
        searchParamInfo.setPage(new PageParam(page, pageSize));
        // false: page requests show no loading dialog.
        mPresenter.searchPaging(searchParamInfo, false);
    }

    /**
     * After an answer; currPage is 0 when it failed.
     */
    protected void loadedDataOperate(int beforeCount, int currPage) {
        // Only a failed answer shows a toast; a successful one needs nothing more here.
        if (currPage == 0) {
            UIHelper.showToast(R.string.network_request_failed);
        }
    }
}
