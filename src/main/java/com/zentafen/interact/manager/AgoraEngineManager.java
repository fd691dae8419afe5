package com.zentafen.interact.manager;

/**
 * Holds the call engine and whether a call is under way.
 */
public class AgoraEngineManager {
    private static final AgoraEngineManager instance = new AgoraEngineManager();
    private boolean calling;

    public static AgoraEngineManager Instance() {
        return instance;
    }

    public boolean isCalling() {
        return calling;
    }
}
