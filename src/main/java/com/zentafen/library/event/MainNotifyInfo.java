package com.zentafen.library.event;

import com.zentafen.library.entity.MainTabType;

/**
 * Event that sets the badge count of one main tab; 0 clears it.
 */
public class MainNotifyInfo {
    private final MainTabType type;
    private final int count;

    public MainNotifyInfo(MainTabType type, int count) {
        this.type = type;
        this.count = count;
    }

    public MainTabType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
