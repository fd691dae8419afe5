package com.jalritec.pure.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The app's IM receive listener.
 */
public class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener {

    /**
     * Leaves every message to the IM, which stores it and counts it unread; false lets the IM
     * notify as usual.
     */
    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        return false;
    }
}
