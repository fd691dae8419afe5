package com.zentafen.library.utils;

/**
 * Static helpers of the framework.
 */
public class Tools {

    /**
     * The full URL of a request path from {@link Constants}.
     */
    public static String getCompleteUrl(String path) {
        return Constants.SERVER_URL + path;
    }
}
