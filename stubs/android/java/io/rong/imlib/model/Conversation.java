// Stand-in for RongCloud's IM library (not served): the kinds of conversation.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
