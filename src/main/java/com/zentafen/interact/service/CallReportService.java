/*
 * Reports one call-status record to the server from a background IntentService. On Android O and
 * later, onCreate first creates a low-importance notification channel and promotes the service to
 * the foreground. onHandleIntent then reads the CallStatusInfo extra, serializes it with Gson,
 * AES-encrypts it when BuildConfig.ALLOW_ENCRYPTION is set, and posts it through
 * OkHttpManager.postSync. Only a reply with success true and code 200 posts a FindCoinsMinutes
 * event on EventBus; every other outcome is only logged.
 */
package com.zentafen.interact.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import okhttp3.Response;

import org.json.JSONObject;

public class CallReportService extends IntentService {

    public static final String CHANNEL_ID = "CallReportService";
    public static final String CHANNEL_NAME = "CallReportChannel";

    public CallReportService() {
        super("CallReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so the channel and the foreground
        // notification are created only there; on older versions the service runs without a
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Notification channel parameters: Channel ID, Channel Name, Channel importance
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            // The notification id passed to startForeground must not be 0, which is why 1 is used.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent must carry the record under the "callStatusInfo" key; both callbacks below
        // read its event and channel id for their log lines.
        CallStatusInfo callStatusInfo = intent.getParcelableExtra("callStatusInfo");
        String url = Tools.getCompleteUrl(Constants.CALL_STATUS_REPORT_URL);
        String jsonStr = new Gson().toJson(callStatusInfo);
        OkHttpManager okHttpManager = new OkHttpManager();
        if (BuildConfig.ALLOW_ENCRYPTION) {
            jsonStr = AesEncryptUtils.aesEncrypt(jsonStr, "YOUR_AES_KEY");
        }
        // If the payload comes out empty, for example when encryption returns nothing, no request
        // is made and neither callback runs.
        if (StringUtils.isEmpty(jsonStr)) {
            return;
        }
        // onHandleIntent runs on the IntentService worker thread, and this post is issued from
        // that thread.
        okHttpManager.postSync(url, jsonStr, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("network request error:(call)" + (e == null ? StringUtils.emptyFormat() : e.toString())
                        + "--" + callStatusInfo.getEvent() + "--" + callStatusInfo.getChannelId());
            }

            @Override
            public void onResponse(Response response) {
                UIHelper.log("network request response:(call)" + response.message());
                if (response.isSuccessful()) {
                    try {
                        // OkHttp lets a response body be read only once, so the body string is
                        // parsed here and not read again.
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        int code = jsonObj.optInt("code");
                        String result = jsonObj.optString("data");
                        boolean success = jsonObj.optBoolean("success");
                        // Both checks must pass, and optInt returns 0 when "code" is missing. For
                        // example, {"success":true,"code":500} and {"success":true} both go to
                        // onError(null).
                        if (success && code == 200) {
                            if (BuildConfig.ALLOW_ENCRYPTION) {
                                // The reply is decrypted only when the request was encrypted, and
                                // the result is used only for logging.
                                result = AesEncryptUtils.aesDecrypt(result, "YOUR_AES_KEY");
                            }
                            UIHelper.log("network request result:(call)" + result+ "--" + callStatusInfo.getEvent()
                                    + "--" + callStatusInfo.getChannelId());
                            // The event carries no data; it only tells EventBus subscribers that a
                            // report was accepted.
                            EventBusManager.Instance().post(new FindCoinsMinutes());
                        } else {
                            // A null exception makes the error log use StringUtils.emptyFormat()
                            // where the exception text would go.
                            onError(null);
                        }
                    } catch (Exception e) {
                        // JSON parsing errors and decryption errors both end up here and are only
                        // logged.
                        onError(e);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }
}
