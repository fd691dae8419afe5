/*
 * Search-result list fragment for the app, registered under an ARouter path. It supplies the app's
 * SearchAdapter and parses each result page with Gson into PageDates of SearchInfo. The items of
 * each page are shuffled before being handed to the refresh view.
 */
package com.jalritec.pure.fragment;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.jalritec.pure.adapter.SearchAdapter;
import com.jalritec.pure.entity.SearchInfo;

import java.lang.reflect.Type;
import java.util.Collections;

@Route(path = "/app/SearchChildFragment")
public class SearchChildFragment extends com.zentafen.search.fragment.SearchChildFragment {

    @Override
    protected GeneralRecyclerAdapter getRecyclerAdapter(Context mContext) {
        return new SearchAdapter(mContext, searchTabType);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        generalRefreshView.refreshComplete(result);
        // Counted before new data is added, so loadedDataOperate can compare item counts before
        // and after.
        int beforeCount = baseAdapter.getItemCount();
        int currPage = 0;
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic PageDates<SearchInfo> type for
            // Gson at runtime.
            Type pageDatesType = new TypeToken<PageDates<SearchInfo>>() {
            }.getType();
            Gson gson = new Gson();
            PageDates<SearchInfo> pageDates = gson.fromJson(result.getData(), pageDatesType);

            // Shuffles only the items of this page, in place, before display.
            Collections.shuffle(pageDates.getDataList());
            generalRefreshView.setRecyclerData(pageDates, true);
            currPage = pageDates.getCurrentPage();
        }
        // currPage stays 0 when the request failed.
        super.loadedDataOperate(beforeCount, currPage);
    }
}
