// Stand-in for RongCloud's IM library (not served): the kinds of conversation, and one
// conversation the IM keeps, with its latest message and the count of those not read yet.
package io.rong.imlib.model;

public class Conversation {
    private final String targetId;
    private MessageContent latestMessage;
    private long sentTime;
    private int unreadMessageCount;

    public Conversation(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public enum ConversationType {
        PRIVATE
    }
}
