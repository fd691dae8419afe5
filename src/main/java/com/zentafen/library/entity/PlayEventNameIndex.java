package com.zentafen.library.entity;

/**
 * The upgrade page to open: the statistics event name of the place it is opened from and the index
 * of the page to show first.
 */
public class PlayEventNameIndex {
    private final int index;
    private final String eventName;

    public PlayEventNameIndex(int index, String eventName) {
        this.index = index;
        this.eventName = eventName;
    }

    public int getIndex() {
        return index;
    }

    public String getEventName() {
        return eventName;
    }
}
