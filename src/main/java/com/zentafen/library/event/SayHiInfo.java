package com.zentafen.library.event;

/**
 * Event posted after the signed-in user said hi to the user with this userId.
 */
public class SayHiInfo {
    private final String userId;

    public SayHiInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
