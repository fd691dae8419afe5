package com.jalritec.pure.listener;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonParser;
import com.zentafen.library.rong.GeneralCallMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The app's IM receive listener: a call invitation rings the incoming-call screen; every other
 * message is left to the IM, which stores it and counts it unread.
 */
public class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener {

    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        if (message.getContent() instanceof GeneralCallMessage && ((GeneralCallMessage) message.getContent()).getType() == 1) {
            String call = ((GeneralCallMessage) message.getContent()).getContent();
            ARouter.getInstance().build("/app/RemoteCallActivity")
                    .withString("channelId", JsonParser.parseString(call).getAsJsonObject().get("channelId").getAsString())
                    .navigation();
            return true;
        }
        return false;
    }
}
