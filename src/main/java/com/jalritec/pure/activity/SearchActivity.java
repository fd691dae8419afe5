/*
 * Routed search results screen that reads its search parameters as JSON from the intent and reuses
 * that one object for every page request. Refresh and load-more both write the requested page and
 * size into it before calling the presenter. The data callback shuffles each returned page, hands
 * it to the list, and reports the start position and current page back to the base class.
 */
package com.jalritec.pure.activity;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.entity.SearchTabType;
import com.jalritec.pure.adapter.SearchAdapter;
import com.jalritec.pure.entity.PreferenceInfo;
import com.jalritec.pure.entity.SearchInfo;

import java.lang.reflect.Type;
import java.util.Collections;

@Route(path = "/app/SearchActivity")
public class SearchActivity extends com.zentafen.search.activity.SearchActivity {

    private SearchParamInfo<PreferenceInfo> searchParamInfo;

    @Override
    protected void initViews() {
        String searchParamJson = super.getIntent().getStringExtra("searchParamJson");
        Type type = new TypeToken<SearchParamInfo<PreferenceInfo>>(){}.getType();
        // Parsed before super.initViews so the field is set before base setup runs; the intent
        // must carry searchParamJson, since both paging methods dereference this object.
        searchParamInfo = new Gson().fromJson(searchParamJson, type);
        super.initViews();
    }

    @Override
    public void onRefresh(int currPage, int pageSize) {
        PageParam page = searchParamInfo.getPage();
        // Creates the page object only when the parameters lack one; either way it then receives
        // the requested values, e.g. page 2 with size 20.
        if(page == null){
            page = new PageParam(currPage, pageSize);
            searchParamInfo.setPage(page);
        }
        page.setPage(currPage);
        page.setSize(pageSize);
        mPresenter.searchPaging(searchParamInfo, false);
    }

    @Override
    public void onLoadMore(int currPage, int pageSize) {
        PageParam page = searchParamInfo.getPage();
        if(page == null){
            page = new PageParam(currPage, pageSize);
            searchParamInfo.setPage(page);
        }
        page.setPage(currPage);
        page.setSize(pageSize);
        mPresenter.searchPaging(searchParamInfo, false);
    }

    @Override
    protected GeneralRecyclerAdapter getRecyclerAdapter(Context mContext) {
        return new SearchAdapter(mContext, SearchTabType.All);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        generalRefreshView.refreshComplete(result);
        int currPage = 0;
        // Item count taken before new rows are added, so the base class learns where the appended
        // rows begin.
        int startPosition = baseAdapter.getItemCount();
        if(result.isSuccess() && result.getCode() == 200){
            Type type = new TypeToken<PageDates<SearchInfo>>(){}.getType();
            PageDates<SearchInfo> pageInfo = new Gson().fromJson(result.getData(), type);
            // Shuffles this page's rows in place before display; rows from earlier pages keep
            // their order.
            Collections.shuffle(pageInfo.getDataList());
            generalRefreshView.setRecyclerData(pageInfo, true);
            currPage = pageInfo.getCurrentPage();
        }
        // currPage stays 0 when the call failed or returned a code other than 200.
        super.loadedDataOperate(startPosition, currPage);
    }
}
