// Stand-in for RongCloud's IM library (not served): the session and the listener that receives
// messages, with only the members this app calls.
package io.rong.imlib;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageWrapperListener receiveListener;
    private String currentUserId;
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static OnReceiveMessageWrapperListener getOnReceiveMessageListener() {
        return receiveListener;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        currentUserId = null;
    }

    /**
     * Drops the private conversation with the account and its messages.
     */
    public void removeConversation(String targetId) {
        conversations.remove(targetId);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * A message arrived; left counts those still to come in this batch.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /**
     * Why a send failed; this stand-in's sends do not fail.
     */
    public enum ErrorCode {
    }
}
