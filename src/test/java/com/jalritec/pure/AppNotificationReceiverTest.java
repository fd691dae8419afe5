/*
 * Robolectric tests of the push path. A message given to the app's FirebaseMessagingService is
 * logged and posted as a notification under PushMessageReceiver.NOTIFICATION_ID. Its content
 * intent, handed to AppNotificationReceiver, starts MainActivity when that is the base of a
 * running task. A tap reported through onNotificationMessageClicked starts LauncherActivity with
 * only FLAG_ACTIVITY_NEW_TASK when the splash is the base of the running task, and a main-action
 * launch intent when nothing runs. The tasks helper sets the ActivityManager's running tasks so
 * the receiver's choice can be steered.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalritec.pure.activity.LauncherActivity;
import com.jalritec.pure.activity.MainActivity;
import com.jalritec.pure.activity.SplashActivity;
import com.jalritec.pure.fcm.FirebaseMessagingService;
import com.jalritec.pure.register.AppNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;

/**
 * An IM push arrives as the default notification; a tap opens the app where it stands.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's tasks, by their base screens. */
    private void tasks(Class<?>... bases) {
        // Each class becomes one RunningTaskInfo whose baseActivity names it. Calling with no
        // classes leaves the list empty, which the second test uses for the nothing-running case.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (Class<?> base : bases) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(app, base);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private Intent clicked() {
        // The receiver must report the click as handled; the intent it started is then read from
        // the shadow as the next started activity.
        assertTrue(new AppNotificationReceiver().onNotificationMessageClicked(app, PushType.GOOGLE, null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anImPushIsLoggedShownAndItsTapOpensTheMainScreen() {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, and the "message"
        // extra is the text later expected on the notification.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent().putExtra("message", "Mia: hello")).create().startCommand(0, 1);
        // Runs the pending main-thread work so the log line and the notification exist before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("App").stream().anyMatch(log -> log.msg.equals("onNotificationMessageArrived")));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PushMessageReceiver.NOTIFICATION_ID);
        assertEquals("Mia: hello", shadowOf(shown).getContentText());
        // MainActivity is made the base of a running task before the tap, so the receiver should
        // bring that screen forward.
        tasks(MainActivity.class);
        // The intent saved inside the notification's PendingIntent goes straight to onReceive, as
        // the system would deliver it on a tap.
        new AppNotificationReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOpensTheLauncherOrWhenNothingRunsTheLaunchIntent() {
        tasks(SplashActivity.class);
        Intent launcher = clicked();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The whole flag set is compared, so any extra flag on the launcher intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launcher.getFlags());
        // With no running task at all, the receiver has to fall back to a launch intent.
        tasks();
        Intent launch = clicked();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }
}
