package com.zentafen.main.event;

/**
 * Event carrying a new Firebase push token.
 */
public class FcmTokenInfo {
    private final String token;

    public FcmTokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
