// Stand-in for RongCloud's push channels (not served): the channel a push came through.
package io.rong.push;

public enum PushType {
    RONG, GOOGLE
}
