/*
 * Sends one tagged request to the server and brings its answer back to the main thread. A caller
 * creates it with a tag, an activity and a callback, may call showDialog, and then calls
 * postAsync. OkHttp's worker thread turns the body into a Result through parse, and deliver hands
 * that Result to the main handler, which dismisses the dialog and then calls the callback.
 * OkHttpManager also uses the client, the JSON type and request().
 */
package com.zentafen.library.network;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the server: posts JSON with the session token and hands the answer, tagged, to
 * its callback on the main thread, after closing the loading dialog.
 */
public class RequestManager {
    /**
     * A single client for the package, so requests share its connection pool.
     */
    static final OkHttpClient client = new OkHttpClient();
    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String tag;
    private final FragmentActivity activity;
    private final ResultCallback cb;
    private Dialog dialog;

    public RequestManager(String tag, FragmentActivity activity, ResultCallback cb) {
        this.tag = tag;
        this.activity = activity;
        this.cb = cb;
    }

    /**
     * The loading dialog, shown until the answer arrives.
     */
    public void showDialog() {
        // A finishing activity can no longer show a window, so no dialog is made and deliver finds
        // it null.
        if (activity != null && !activity.isFinishing()) {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(activity));
            dialog.show();
        }
    }

    static Request request(String url, String jsonBody) {
        // Every request carries the signed-in user's token as the "token" header, and a null body
        // is sent as an empty JSON object.
        return new Request.Builder().url(url).header("token", AppUserManager.Instance().getToken())
                .post(RequestBody.create(JSON, jsonBody == null ? "{}" : jsonBody)).build();
    }

    public void postAsync(String url, String jsonBody) {
        client.newCall(request(url, jsonBody)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure gives the same Result as an unreadable answer: success false,
                // code -1 and no data.
                deliver(new Result(tag, false, -1, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deliver(parse(tag, response.body().string()));
            }
        });
    }

    /**
     * Reads {"success", "code", "data", "msg"}; a data string stays as it is, other data is kept as
     * JSON text.
     */
    static Result parse(String tag, String body) {
        // A missing success or code, JSON that is not an object, or malformed text all throw
        // RuntimeExceptions and end as the failure Result. For example,
        // {"success":true,"code":0,"data":{"id":1}} gives the data text {"id":1}.
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonElement data = json.get("data");
            String text = data == null || data.isJsonNull() ? null
                    : data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data.toString();
            Result result = new Result(tag, json.get("success").getAsBoolean(), json.get("code").getAsInt(), text);
            result.setMsg(json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null);
            return result;
        } catch (RuntimeException e) {
            return new Result(tag, false, -1, null);
        }
    }

    private void deliver(Result result) {
        // Both the dismissal and the callback run on the UI thread.
        main.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            cb.findDataCallBack(result);
        });
    }

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }
}
