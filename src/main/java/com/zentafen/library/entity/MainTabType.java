package com.zentafen.library.entity;

/**
 * The main screen's tabs, posted as MainTabType[] to make them reload; All reloads every tab. The
 * value carries a userId along, such as the user just blocked or reported.
 */
public enum MainTabType {
    All, Card, Search, Me;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
