// Stand-in for RongCloud's FCM service (not served): an IM push that came through FCM (its text in
// the data key "message") goes to the app's push receiver as an arrival broadcast.
package io.rong.push.platform.google;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        PushNotificationMessage message = new PushNotificationMessage(
                notification == null ? getApplicationInfo().loadLabel(getPackageManager()).toString() : notification.getTitle(),
                remoteMessage.getData().get("message"));
        sendBroadcast(new Intent(PushMessageReceiver.MESSAGE_ARRIVED).setPackage(getPackageName())
                .putExtra("pushType", PushType.GOOGLE).putExtra("message", message),
                getPackageName() + ".permission.RONG_ACCESS_RECEIVER");
    }
}
