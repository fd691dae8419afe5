/*
 * Builds JSON bodies for the profile updates and sends each one as an asynchronous POST through
 * one private helper, which shows RequestManager's dialog first. Each answer goes to the
 * ResultCallBack with an obj chosen by the caller. updateBasic passes the submitted BasicInfo so
 * the screen can keep it on success; the other methods pass null.
 */
package com.zentafen.main.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the requests of the framework's own profile screens. The answer goes to the
 * ResultCallBack with the BasicInfo for updateBasic, and null otherwise.
 */
public class ProfileModel {

    public void updateBasic(String tag, BasicInfo basicInfo, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        // The body is the BasicInfo converted by Gson, so its field names, or any Gson naming
        // annotations on them, become the request keys.
        post(tag, Constants.UPDATE_BASIC_URL, new Gson().toJsonTree(basicInfo), mActivity, basicInfo, resultCallBack);
    }

    public void updateAlbums(String tag, JsonArray albums, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_ALBUMS_URL, infos(albums), mActivity, null, resultCallBack);
    }

    public void updateContacts(String tag, JsonArray contacts, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        post(tag, Constants.UPDATE_CONTACTS_URL, infos(contacts), mActivity, null, resultCallBack);
    }

    public void updatePassword(String tag, String oldPassword, String password, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("oldPassword", oldPassword);
        parameters.addProperty("password", password);
        post(tag, Constants.UPDATE_PASSWORD_URL, parameters, mActivity, null, resultCallBack);
    }

    /**
     * Albums and contacts are both sent in the shape {"infos": [...]}, with the caller's array as
     * the value.
     */
    private static JsonObject infos(JsonArray infos) {
        JsonObject parameters = new JsonObject();
        parameters.add("infos", infos);
        return parameters;
    }

    /**
     * obj and resultCallBack are captured by the anonymous callback and handed over unchanged with
     * each Result.
     */
    private void post(String tag, String path, JsonElement body, FragmentActivity mActivity, final Object obj, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, obj);
            }
        });
        // Every request here shows the dialog before sending, unlike MainModel's requests, which
        // never call showDialog.
        requestManager.showDialog();
        // The endpoint constant is turned into a full URL, and the body is sent as its JSON
        // string.
        requestManager.postAsync(Tools.getCompleteUrl(path), body.toString());
    }
}
