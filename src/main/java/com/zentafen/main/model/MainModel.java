package com.zentafen.main.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the main screen's requests. The push token upload answers with the token as obj; the
 * user's coins and minutes come with the signed-in user's own detail.
 */
public class MainModel {

    public void updatePushToken(String tag, String pushToken, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("pushToken", pushToken);
        new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, pushToken))
                .postAsync(Tools.getCompleteUrl(Constants.UPDATE_PUSH_TOKEN_URL), parameters.toString());
    }

    public void findCoinsMinutes(String tag, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", AppUserManager.Instance().getBaseUserInfo().getUserId());
        new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, null))
                .postAsync(Tools.getCompleteUrl(Constants.FIND_USER_DETAIL_URL), parameters.toString());
    }
}
