package com.zentafen.library.utils;

/**
 * The server's address and the paths of its requests.
 */
public class Constants {
    /**
     * The one setting for the server's address; tests and the start command point it at the
     * backend they run.
     */
    public static String SERVER_URL = "http://127.0.0.1:8090/";
}
