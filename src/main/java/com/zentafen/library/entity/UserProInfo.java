package com.zentafen.library.entity;

/**
 * One profile row: its title, its dictionary id and, where given, the chosen ids.
 */
public class UserProInfo {
    private final int titleResId;
    private final int dataID;
    private final String value;

    public UserProInfo(int titleResId, int dataID) {
        this(titleResId, dataID, null);
    }

    public UserProInfo(int titleResId, int dataID, String value) {
        this.titleResId = titleResId;
        this.dataID = dataID;
        this.value = value;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDataID() {
        return dataID;
    }

    public String getValue() {
        return value;
    }
}
