package com.zentafen.library.entity;

/**
 * A key and its value: a dictionary whose value is the JSON rows [[label, id, extra?], ...], or a
 * region whose value is its name.
 */
public class KeyValue {
    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
