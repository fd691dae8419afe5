/*
 * Receives the outcome of an IM message send and logs success or failure together with the target
 * id; the attach step does nothing.
 */
package com.zentafen.library.listener;

import com.zentafen.library.utils.UIHelper;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Logs how the IM send of a gift message ended.
 */
public class ISendGiftMessageCallback implements IRongCallback.ISendMessageCallback {

    @Override
    public void onAttached(Message message) {
    }

    @Override
    public void onSuccess(Message message) {
        UIHelper.log("gift message sent to " + message.getTargetId());
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        // The error code is put into the log line as text; no retry or user notice follows.
        UIHelper.log("gift message to " + message.getTargetId() + " failed: " + errorCode);
    }
}
