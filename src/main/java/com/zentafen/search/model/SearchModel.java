/*
 * Posts one search page request, with the whole SearchParamInfo serialized as the JSON body, to
 * the search paging URL, and hands the answer to the callback.
 */
package com.zentafen.search.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.search.entity.SearchParamInfo;

/**
 * Sends the search requests; the answer goes to the ResultCallBack with a null obj.
 */
public class SearchModel {

    public void searchPaging(String tag, SearchParamInfo<?> searchParamInfo, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, null));
        // The loading dialog is optional; the search pages pass false.
        if (show) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SEARCH_PAGING_URL), new Gson().toJson(searchParamInfo));
    }
}
