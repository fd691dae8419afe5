/*
 * Posts JSON through RequestManager's shared client and request builder, blocking the calling
 * thread, then passes the answer or the I/O error to an optional callback on that same thread.
 */
package com.zentafen.library.network;

import java.io.IOException;

import okhttp3.Response;

/**
 * Posts JSON and waits for the answer on the calling thread.
 */
public class OkHttpManager {

    public void postSync(String url, String body, ResultCallback cb) {
        // The response closes when postSync returns, so onResponse must read its body before
        // returning.
        try (Response response = RequestManager.client.newCall(RequestManager.request(url, body)).execute()) {
            if (cb != null) {
                cb.onResponse(response);
            }
        } catch (IOException e) {
            if (cb != null) {
                cb.onError(e);
            }
        }
    }

    public interface ResultCallback {
        void onError(Exception e);

        void onResponse(Response response);
    }
}
