// Stand-in for RongCloud's IM library (not served): one message of a conversation.
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private long sentTime;

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    /**
     * This stub drops the conversation type, unlike the library's Message, which keeps it.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
