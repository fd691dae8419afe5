/*
 * Builds each request's JSON body and sends it through post, which posts asynchronously to the
 * full URL from Tools.getCompleteUrl and routes the answer to the callback together with an extra
 * object. The tag labels each answer so one callback can tell requests apart.
 */
package com.zentafen.contacts.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.GeneralRefreshView;

/**
 * Sends the requests of the lists of related users, the unblock and the people-nearby bar. The
 * answer goes to the ResultCallBack with the userId for unblockUser, null otherwise.
 */
public class ContactsModel {

    public void findUsers(String tag, String path, int page, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        // The body holds the page and the fixed GeneralRefreshView.PAGE_SIZE; no loading dialog is
        // shown for lists.
        post(tag, path, new Gson().toJson(new PageParam(page, GeneralRefreshView.PAGE_SIZE)), mActivity, false, null, resultCallBack);
    }

    public void unblockUser(String tag, String userId, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", userId);
        // The dialog is shown, and the userId comes back as the answer's object so the caller can
        // tell which user the answer is for.
        post(tag, Constants.UNBLOCK_USER_URL, parameters.toString(), mActivity, true, userId, resultCallBack);
    }

    public void nearByStatusBar(String tag, boolean show, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        // The body is an empty JSON object; show only decides the dialog.
        post(tag, Constants.NEAR_BY_STATUS_BAR_URL, "{}", mActivity, show, null, resultCallBack);
    }

    private void post(String tag, String path, String json, FragmentActivity mActivity, boolean show, Object obj, ResultCallBack resultCallBack) {
        // The lambda keeps obj, so each answer carries what its own request was given.
        RequestManager requestManager = new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, obj));
        // The dialog is put up before the request goes out.
        if (show) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl(path), json);
    }
}
