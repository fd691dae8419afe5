/*
 * Robolectric tests that start the app's FirebaseMessagingService with a hand-built intent and
 * inspect what it leaves behind: notifications by id, started activities, logs, broadcasts and
 * EventBus events. push reports a single process whose importance marks the app as foreground or
 * not. It then adds a notification title and body, copies the key/value pairs in as extras, and
 * runs create and startCommand. notifiedLink unwraps a posted notification's content intent, and
 * opened resolves the next started activity to its class name.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.jalritec.pure.fcm.FirebaseMessagingService;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.main.event.FcmTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The app's FCM service routes a push by its data key; a new token is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Scheme and host shared by every pushed link. SCREEN is the package prefix of the activity
     * names that opened returns.
     */
    private static final String LINK = "yohoo://com.jalritec.pure/";
    private static final String SCREEN = "com.jalritec.pure.activity.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push with a notification part, the app in the foreground or not. */
    private void push(boolean foreground, String... data) {
        // This becomes the only running process the ActivityManager reports, so its importance
        // alone decides foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        Intent intent = new Intent().putExtra("gcm.notification.title", "Title").putExtra("gcm.notification.body", "Body");
        // data alternates key and value. For example, ("appPush", "summer_sale", "message", "Mia:
        // hello") adds two extras, and an odd count would index past the end.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // startCommand is called with flags 0 and startId 1, which delivers the intent to the
        // service the way a real push would.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private String notifiedLink(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent's saved intent carries the link. getNotification gives null for an id
        // with no notification, so that case fails here.
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent().getDataString();
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started; otherwise the intent is resolved to the activity
        // class it would open.
        return intent == null ? null : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void inTheBackgroundEachKeyNotifiesUnderItsId() {
        // keys and ids are parallel arrays. fakeCall, likeEachOther and flashChatUser all use id
        // 10017, so each check runs right after its own push, before the next push replaces that
        // notification.
        String[] keys = {"fakeCall", "beingLike", "myLike", "beingVisitors", "likeEachOther", "beingCall", "beingSendGift", "web", "flashChatUser"};
        int[] ids = {10017, 10014, 10015, 10016, 10017, 10018, 10019, 10012, 10017};
        for (int i = 0; i < keys.length; i++) {
            String link = LINK + "UserDetail/params?from=" + keys[i];
            push(false, keys[i], link);
            assertEquals(link, notifiedLink(ids[i]));
        }
        // In the background every push only notifies, so no activity is started.
        assertNull(opened());
    }

    @Test
    public void aDataOnlyPushInTheBackgroundStillNotifies() {
        String link = LINK + "UserDetail/params?userId=10002";
        // This intent has no gcm.notification extras and no process importance is set, yet the
        // link is still posted under 10014.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent().putExtra("beingLike", link)).create().startCommand(0, 1);
        assertEquals(link, notifiedLink(10014));
    }

    @Test
    public void inTheForegroundLinksOpenAndAFakeCallWaitsForTheCallToEnd() {
        push(true, "fakeCall", LINK + "PushCall/params?userId=10002");
        assertEquals(SCREEN + "PushCallActivity", opened());
        push(true, "likeEachOther", LINK + "LikeEachOther/params?userId=10002");
        assertEquals(SCREEN + "LikeEachOtherActivity", opened());
        push(true, "flashChatUser", LINK + "FlashChat/params?userId=10002");
        assertEquals(SCREEN + "FlashChatActivity", opened());
        push(true, "beingLike", LINK + "UserDetail/params?userId=10002");
        // Unlike the three links above, beingLike in the foreground opens nothing.
        assertNull(opened());

        // Setting the private calling flag on the singleton makes the service see a call in
        // progress. The finally block clears it even if push throws, so later tests start with it
        // false.
        ReflectionHelpers.setField(AgoraEngineManager.Instance(), "calling", true);
        try {
            push(true, "fakeCall", LINK + "PushCall/params?userId=10003");
        } finally {
            ReflectionHelpers.setField(AgoraEngineManager.Instance(), "calling", false);
        }
        assertNull(opened());
        // During the call the fake call is not opened but is posted as a notification under 10017.
        assertEquals(LINK + "PushCall/params?userId=10003", notifiedLink(10017));
    }

    @Test
    public void anAppPushIsCountedAndAnImMessageGoesToTheImPush() {
        push(false, "appPush", "summer_sale", "message", "Mia: hello");
        // The appPush value is expected in a log line under the tag App, as "statisticsEvent
        // <value>".
        assertTrue(ShadowLog.getLogsForTag("App").stream().anyMatch(log -> log.msg.equals("statisticsEvent summer_sale")));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the IM push arrival, with the message text wrapped in a
        // PushNotificationMessage.
        Intent arrival = broadcasts.get(broadcasts.size() - 1);
        assertEquals(PushMessageReceiver.MESSAGE_ARRIVED, arrival.getAction());
        assertEquals("Mia: hello", ((PushNotificationMessage) arrival.getSerializableExtra("message")).getPushContent());
    }

    @Test
    public void aNewTokenIsPosted() {
        TokenSubscriber subscriber = new TokenSubscriber();
        // The subscriber must be registered before the service starts. The looper is then run so
        // the main-thread handler gets the token, and only then is the subscriber unregistered.
        EventBusManager.Instance().register(subscriber);
        Robolectric.buildService(FirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-1")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        EventBusManager.Instance().unregister(subscriber);
        assertEquals("token-1", subscriber.token);
    }

    /**
     * Public and static, so the event bus can create it and reach its public handler. token stays
     * null until an FcmTokenInfo arrives.
     */
    public static class TokenSubscriber {
        String token;

        public void onEventMainThread(FcmTokenInfo info) {
            token = info.getToken();
        }
    }
}
