/*
 * Each method builds a JSON body and sends it asynchronously through a new RequestManager, which
 * passes the result and obj on to the ResultCallBack. recommendCards sends "{}"; findUserDetail
 * and sayHi send {"userId": ...}.
 */
package com.zentafen.card.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the deck, profile and say-hi requests; the answer to sayHi carries the userId as obj.
 */
public class CardModel {

    public void recommendCards(String tag, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.RECOMMEND_CARDS_URL, new JsonObject(), mActivity, show, null, resultCallBack);
    }

    public void findUserDetail(String tag, String userId, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.FIND_USER_DETAIL_URL, user(userId), mActivity, show, null, resultCallBack);
    }

    public void sayHi(String tag, String userId, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        // The userId comes back as obj so an answer can be matched to the user greeted, even when
        // several say-hi requests are pending.
        post(tag, Constants.SAY_HI_URL, user(userId), mActivity, show, userId, resultCallBack);
    }

    private static JsonObject user(String userId) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", userId);
        return parameters;
    }

    /**
     * obj and resultCallBack are captured by the anonymous callback and need only be effectively
     * final.
     */
    private void post(String tag, String path, JsonObject body, FragmentActivity mActivity, boolean show, Object obj, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, obj);
            }
        });
        if (show) {
            requestManager.showDialog();
        }
        // toString on a JsonObject gives its JSON text.
        requestManager.postAsync(Tools.getCompleteUrl(path), body.toString());
    }
}
