// Stand-in for RongCloud's IM library (not served): what a sender hears about its message.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        default void onError(Message message, RongIMClient.ErrorCode errorCode) {
        }
    }
}
