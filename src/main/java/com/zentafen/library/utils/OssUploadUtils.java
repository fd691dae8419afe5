package com.zentafen.library.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.manager.AppUserManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads image files to the server's file store, one request each, and reports each file's URL
 * (empty on failure) by its index; a path that already is a URL is reported as it is.
 */
public abstract class OssUploadUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public void uploadImgPath(List<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            String path = paths.get(i);
            if (path.startsWith("http")) {
                uploadCallback(path, index);
                continue;
            }
            File file = new File(path);
            Request request = new Request.Builder()
                    .url(Tools.getCompleteUrl(Constants.UPLOAD_FILE_URL) + "?name=" + file.getName())
                    .header("token", AppUserManager.Instance().getToken())
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    uploadCallback(null, index);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String url = null;
                    try {
                        JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        url = json.get("code").getAsInt() == 200 ? json.get("data").getAsString() : null;
                    } catch (RuntimeException e) {
                        UIHelper.log("upload answer unreadable: " + e);
                    }
                    uploadCallback(url, index);
                }
            });
        }
    }

    /**
     * Called once per file, on any thread.
     */
    public abstract void uploadCallback(String url, int index);
}
