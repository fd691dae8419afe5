/*
 * Each public method builds a request body, picks a server path and hands both to post, which
 * sends them asynchronously. The tag names the request, and show decides whether a progress dialog
 * appears first. obj comes back unchanged with the result, so the caller can tell which request an
 * answer belongs to. Bodies are either a JsonObject built here or an entity that Gson serializes
 * field by field.
 */
package com.jalritec.pure.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.entity.PreferenceInfo;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the profile requests. A JSON string the caller built goes out as the "infos" field; the
 * answer goes to the ResultCallBack with the userId for block and report, the PreferenceInfo for
 * updatePreference, and null otherwise.
 */
public class UserModel {

    /**
     * Same body shape as updateDetailsInfo below; only the server path differs.
     */
    public void updateDetailsInfos(String tag, String infos, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_DETAILS_INFOS_URL, infos(infos), mActivity, show, null, resultCallBack);
    }

    public void updateDetailsInfo(String tag, String infos, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_DETAILS_INFO_URL, infos(infos), mActivity, show, null, resultCallBack);
    }

    public void updateInterestInfos(String tag, String infos, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_INTEREST_INFOS_URL, infos(infos), mActivity, show, null, resultCallBack);
    }

    /**
     * The body is {"userId": ..., "remark": ...}. Here infos is sent as a plain JSON string, not
     * parsed the way infos() parses it.
     */
    public void reportUser(String tag, String userId, String infos, boolean show, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = user(userId);
        parameters.addProperty("remark", infos);
        post(tag, Constants.REPORT_USER_URL, parameters, mActivity, show, userId, resultCallBack);
    }

    public void blockUser(String tag, String userId, boolean show, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        post(tag, Constants.BLOCK_USER_URL, user(userId), mActivity, show, userId, resultCallBack);
    }

    public void findUserDetail(String tag, String userId, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.FIND_USER_DETAIL_URL, user(userId), mActivity, show, null, resultCallBack);
    }

    /**
     * The preference is both the body and the callback's obj. A default Gson omits null fields, so
     * a null vipFlag or an unset coordinate is left out of the JSON.
     */
    public void updatePreference(String tag, PreferenceInfo preference, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_PREFERENCE_URL, preference, mActivity, show, preference, resultCallBack);
    }

    public void updateAlbums(String tag, String infos, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_ALBUMS_URL, infos(infos), mActivity, show, null, resultCallBack);
    }

    public void updateBasic(String tag, BaseInfo baseInfo, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_BASIC_URL, baseInfo, mActivity, show, null, resultCallBack);
    }

    public void updateIntroduction(String tag, String infos, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_INTRODUCTION_URL, infos(infos), mActivity, show, null, resultCallBack);
    }

    public void findSignActivityInfo(String tag, FragmentActivity mActivity, boolean show, ResultCallBack resultCallBack) {
        // An empty JsonObject still goes out as "{}".
        post(tag, Constants.FIND_SIGN_ACTIVITY_INFO_URL, new JsonObject(), mActivity, show, null, resultCallBack);
    }

    /**
     * Parses the caller's string so it is embedded as JSON rather than as a quoted string: "[1,2]"
     * becomes {"infos":[1,2]}. Malformed text makes JsonParser throw a JsonParseException before
     * any request is made.
     */
    private static JsonObject infos(String infos) {
        JsonObject parameters = new JsonObject();
        parameters.add("infos", JsonParser.parseString(infos));
        return parameters;
    }

    /**
     * The {"userId": ...} body that report, block and detail share.
     */
    private static JsonObject user(String userId) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", userId);
        return parameters;
    }

    /**
     * obj and resultCallBack are final so the anonymous callback can capture them. Each call
     * creates its own RequestManager.
     */
    private void post(String tag, String path, Object body, FragmentActivity mActivity, boolean show, final Object obj, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, obj);
            }
        });
        if (show) {
            // When show is true, the dialog is requested before postAsync starts the request.
            requestManager.showDialog();
        }
        // Gson.toJson writes a JsonObject as its JSON text, and any other body, such as
        // PreferenceInfo or BaseInfo, as JSON built from its fields.
        requestManager.postAsync(Tools.getCompleteUrl(path), new Gson().toJson(body));
    }
}
