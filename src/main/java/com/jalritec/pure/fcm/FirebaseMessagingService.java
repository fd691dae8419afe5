/*
 * Receives Firebase Cloud Messaging pushes and token refreshes on top of the RongCloud Firebase
 * service. onMessageReceived first records any appPush value, then routes on the first data key
 * present in a fixed order. Three keys may open their URL at once when the app is in the
 * foreground, the other keys post a notification through notificationOperate, and "message" goes
 * to the RongCloud parent. Both notificationOperate overloads end in one NotificationUtils call
 * whose tap target comes from getIntentNotification. New tokens are posted on the event bus before
 * the parent sees them.
 */
package com.jalritec.pure.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.application.App;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.NotificationUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;
import com.jalritec.pure.R;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (remoteMessage != null) {
      try {
        Map<String, String> data = remoteMessage.getData();
        // appPush is counted apart from the routing below, so one push can be both counted and
        // routed.
        if (data.get("appPush") != null) {
           String appPush = data.get("appPush");
           if (!StringUtils.isEmpty(appPush)) {
              // 应用内推送数据统计
              Tools.statisticsEvent(appPush);
           }
        }
        // Only the first key found in this if/else-if chain is handled. For example, a push
        // carrying both beingLike and web posts only the beingLike notification, with id 10014. A
        // push with none of these keys and no message key is dropped.
        if (data.get("fakeCall") != null) {
          String fakeCallUrl = data.get("fakeCall");
          // A fake call opens directly only when the app is in the foreground and no call is
          // active. Otherwise it becomes notification 10017, the id it shares with likeEachOther
          // and flashChatUser.
          if (Tools.isAppOnForeground(App.mContext) && !AgoraEngineManager.Instance()
              .isCalling()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fakeCallUrl));
            // Starting an activity from a context that is not an Activity requires NEW_TASK, and
            // this call runs inside a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
          } else {
            this.notificationOperate(fakeCallUrl, remoteMessage.getNotification(), 10017);
          }
        } else if (data.get("beingLike") != null) {
          String beingLikeUrl = data.get("beingLike");
          this.notificationOperate(beingLikeUrl, remoteMessage.getNotification(), 10014);
        } else if (data.get("myLike") != null) {
          String myLikeUrl = data.get("myLike");
          this.notificationOperate(myLikeUrl, remoteMessage.getNotification(), 10015);
        } else if (data.get("beingVisitors") != null) {
          String beingVisitors = data.get("beingVisitors");
          this.notificationOperate(beingVisitors, remoteMessage.getNotification(), 10016);
        } else if (data.get("likeEachOther") != null) {
          String likeEachOther = data.get("likeEachOther");
          // Unlike fakeCall, this branch ignores call state and checks only that the app is in the
          // foreground.
          if (Tools.isAppOnForeground(App.mContext)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeEachOther));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
          } else {
            this.notificationOperate(likeEachOther, remoteMessage.getNotification(), 10017);
          }
        } else if (data.get("beingCall") != null) {
          String beingCall = data.get("beingCall");
          this.notificationOperate(beingCall, remoteMessage.getNotification(), 10018);
        } else if (data.get("beingSendGift") != null) {
          String beingSendGift = data.get("beingSendGift");
          this.notificationOperate(beingSendGift, remoteMessage.getNotification(), 10019);
        } else if (data.get("web") != null) {
          String webUrl = data.get("web");
          this.notificationOperate(webUrl, remoteMessage.getNotification(), 10012);
        } else if (data.get("flashChatUser") != null) {
          String flashChatUser = data.get("flashChatUser");
          if (Tools.isAppOnForeground(App.mContext)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(flashChatUser));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
          } else {
            this.notificationOperate(flashChatUser, remoteMessage.getNotification(), 10017);
          }
        } else if (data.get("message") != null) {
          // Chat messages are left to RongFirebaseMessagingService's own handling.
          super.onMessageReceived(remoteMessage);
        }
      } catch (Exception e) {
        // Any failure here, such as no activity matching the URL's ACTION_VIEW
        // (ActivityNotFoundException), is logged, and the push is dropped without a notification.
        UIHelper.log("推送通知事件失败了:" + e.getMessage());
      }
    }
  }

  /**
   * Posts the push's notification part. A data-only push has none, so its notification goes out
   * without ticker, title or body.
   */
  private void notificationOperate(String notificationUrl, RemoteMessage.Notification notification,
      int notificationId) {
    this.notificationOperate(notificationUrl, notification == null ? null : notification.getTicker(),
        notification == null ? null : notification.getTitle(),
        notification == null ? null : notification.getBody(), notificationId);
  }

  /**
   * The caller's id is handed to sendNotification together with the title and body, which are null
   * for data-only pushes. The tap target is built from the same URL, and the sound is the system
   * default notification URI.
   */
  private void notificationOperate(String notificationUrl, String ticker, String title, String body,
      int notificationId) {
    Uri ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    PendingIntent intentNotification = this.getIntentNotification(notificationUrl);
    NotificationUtils notificationUtils =
        new NotificationUtils(App.mContext, "NotificationService",
            "NotificationChannel", ringtoneUri);
    notificationUtils.setOngoing(true).setContentIntent(intentNotification).setPriority(0)
        .setVibrate(new long[] {0, 500, 1000, 1500}).setTicker(ticker)
        .sendNotification(notificationId, title, body, R.mipmap.icon_notification_small);
  }

  /**
   * Wraps an ACTION_VIEW on the URL in an activity PendingIntent. Every call uses the same request
   * code, so these PendingIntents differ only by URL. A second push with the same URL reuses the
   * earlier one and, through FLAG_UPDATE_CURRENT, updates it, while a different URL gives a new
   * one.
   */
  private PendingIntent getIntentNotification(String notificationUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl));
    return PendingIntent.getActivity(App.mContext, 10012, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Publishes the new token as FcmTokenInfo on the event bus first, then lets the RongCloud parent
   * handle it.
   */
  @Override public void onNewToken(String token) {
    EventBusManager.Instance().post(new FcmTokenInfo(token));
    super.onNewToken(token);
  }
}
