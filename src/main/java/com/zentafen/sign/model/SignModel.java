/*
 * Builds a JSON body for each sign request and sends it through one private post helper. The
 * helper creates a RequestManager with the caller's tag, optionally shows its dialog, and posts to
 * the full URL from Tools.getCompleteUrl. Every answer reaches findDataCallBack with a null
 * object, so a view can tell requests apart only by the Result. checkName is the only request that
 * lets the caller switch the progress dialog off.
 */
package com.zentafen.sign.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the sign-in, sign-up and nickname-check requests. The answer goes to the ResultCallBack
 * with no object.
 */
public class SignModel {

    public void login(String tag, String email, String password, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("email", email);
        parameters.addProperty("password", password);
        post(tag, Constants.LOGIN_URL, parameters, mActivity, true, resultCallBack);
    }

    public void thirdLogin(String tag, int identityType, String openId, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("identityType", identityType);
        parameters.addProperty("openId", openId);
        post(tag, Constants.THIRD_LOGIN_URL, parameters, mActivity, true, resultCallBack);
    }

    /**
     * The record the wizard filled, with the e-mail and password of an e-mail sign-up.
     */
    public void register(String tag, BasicInfo basicInfo, String email, String password, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        // The wizard record is serialised with Gson and the e-mail and password are added on top.
        // addProperty replaces any same-named field already in the record, and a null e-mail or
        // password becomes a JSON null.
        JsonObject parameters = new Gson().toJsonTree(basicInfo).getAsJsonObject();
        parameters.addProperty("email", email);
        parameters.addProperty("password", password);
        post(tag, Constants.REGISTER_URL, parameters, mActivity, true, resultCallBack);
    }

    public void checkName(String tag, String nickName, boolean show, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("nickName", nickName);
        post(tag, Constants.CHECK_NAME_URL, parameters, mActivity, show, resultCallBack);
    }

    private void post(String tag, String path, JsonObject body, FragmentActivity mActivity, boolean show, final ResultCallBack resultCallBack) {
        // A new RequestManager is made for each request, carrying the tag and the activity.
        RequestManager requestManager = new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, null));
        // The dialog is shown before the post starts so it covers the whole request.
        if (show) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl(path), body.toString());
    }
}
