package com.zentafen.library.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.manager.AppUserManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads image files to the server's file store. uploadCallback hears, on a network thread, each
 * file's URL (null when its upload failed) with its index; a path that is a URL already comes
 * straight back.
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
            // Read before sending: a file that fails mid-stream leaves the pooled connection with
            // an unread answer, which the next upload would take for its own.
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                uploadCallback(null, index);
                continue;
            }
            Request request = new Request.Builder()
                    .url(Tools.getCompleteUrl(Constants.UPLOAD_FILE_URL) + "?name=" + file.getName())
                    .header("token", AppUserManager.Instance().getToken())
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    uploadCallback(null, index);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    uploadCallback(answer.get("success").getAsBoolean() ? answer.get("data").getAsString() : null, index);
                }
            });
        }
    }

    public abstract void uploadCallback(String url, int index);
}
