package com.zentafen.library.utils;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * What a missing value is written as.
     */
    public static String emptyFormat() {
        return "null";
    }
}
