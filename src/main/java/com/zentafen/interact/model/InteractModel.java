/*
 * Builds the JSON bodies for the interaction endpoints and sends each one through the private post
 * helper. post wraps the caller's ResultCallBack so the server Result comes back paired with a
 * context object chosen per request. It can also show a loading dialog before the body goes out.
 * Each call creates its own RequestManager, so requests share no state here.
 */
package com.zentafen.interact.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the gift, sign-in, call and chat-sync requests. The answer goes to the ResultCallBack with
 * the gift for giveGift, the refreshFlag for signDraw, and null otherwise.
 */
public class InteractModel {

    /**
     * Page values go out as given, and nothing here checks that page or pageSize is positive.
     */
    public void findGifts(String tag, FragmentActivity mActivity, int page, int pageSize, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("page", page);
        parameters.addProperty("pageSize", pageSize);
        post(tag, Constants.FIND_GIFTS_URL, parameters, mActivity, false, null, resultCallBack);
    }

    public void giveGift(String tag, FragmentActivity mActivity, GiftInfo giftInfo, String targetId, String channelId, ResultCallBack resultCallBack) {
        // The gift goes out whole, with its sender, plus whom it is for and the call it is sent in.
        JsonObject parameters = new Gson().toJsonTree(giftInfo).getAsJsonObject();
        // These are added after the gift's own fields, so a gift field with the same name as
        // either key is replaced by the value added here.
        parameters.addProperty("targetId", targetId);
        parameters.addProperty("channelId", channelId);
        post(tag, Constants.GIVE_GIFT_URL, parameters, mActivity, false, giftInfo, resultCallBack);
    }

    public void findChannelInfo(String tag, String channelId, boolean isCall, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("channelId", channelId);
        parameters.addProperty("isCall", isCall);
        post(tag, Constants.FIND_CHANNEL_INFO_URL, parameters, mActivity, false, null, resultCallBack);
    }

    public void signDraw(String tag, boolean refreshFlag, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        // The body is an empty JSON object. refreshFlag never reaches the server; it only comes
        // back to the callback with the result.
        post(tag, Constants.SIGN_DRAW_URL, new JsonObject(), mActivity, false, refreshFlag, resultCallBack);
    }

    public void beforeConnect(String tag, String targetUserId, boolean isSystem, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("targetUserId", targetUserId);
        parameters.addProperty("isSystem", isSystem);
        post(tag, Constants.BEFORE_CONNECT_URL, parameters, mActivity, false, null, resultCallBack);
    }

    public void getNewCallData(String tag, String channelId, int page, boolean show, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("channelId", channelId);
        parameters.addProperty("page", page);
        // This is the only request that can show the loading dialog, and it does so only when show
        // is true.
        post(tag, Constants.GET_NEW_CALL_DATA_URL, parameters, mActivity, show, null, resultCallBack);
    }

    public void syncChatMessages(String tag, String targetId, String startTime, String endTime, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("targetId", targetId);
        parameters.addProperty("startTime", startTime);
        parameters.addProperty("endTime", endTime);
        // startTime and endTime go out exactly as the strings given, with no parsing or check on
        // their order.
        post(tag, Constants.SYNC_CHAT_MESSAGES_URL, parameters, mActivity, false, null, resultCallBack);
    }

    /**
     * obj and resultCallBack are captured by the anonymous callback. resultCallBack must be
     * non-null because the wrapper calls it without a check.
     */
    private void post(String tag, String path, JsonObject body, FragmentActivity mActivity, boolean show, final Object obj, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, obj);
            }
        });
        if (show) {
            // The dialog is shown before postAsync, so it is already up when the request starts.
            requestManager.showDialog();
        }
        // The path becomes a full URL through Tools.getCompleteUrl, and the body is sent as its
        // JSON text.
        requestManager.postAsync(Tools.getCompleteUrl(path), body.toString());
    }
}
