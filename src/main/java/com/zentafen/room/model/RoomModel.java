/*
 * Posts the join and leave requests for a room to their server paths, each with a JSON body that
 * holds only the room id, and routes the asynchronous answer back to the caller's callback.
 */
package com.zentafen.room.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * Sends the room requests; the answer goes to the ResultCallBack with null.
 */
public class RoomModel {

    public void joinRoom(String tag, String roomId, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        post(tag, Constants.JOIN_ROOM_URL, roomId, mActivity, resultCallBack);
    }

    public void leaveRoom(String tag, String roomId, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        post(tag, Constants.LEAVE_ROOM_URL, roomId, mActivity, resultCallBack);
    }

    private void post(String tag, String path, String roomId, FragmentActivity mActivity, ResultCallBack resultCallBack) {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("roomId", roomId);
        // The tag goes to the request manager; RoomActivity tells a join answer from other answers
        // by the tag of the Result. The second callback argument here is always null.
        new RequestManager(tag, mActivity, result -> resultCallBack.findDataCallBack(result, null))
                .postAsync(Tools.getCompleteUrl(path), parameters.toString());
    }
}
