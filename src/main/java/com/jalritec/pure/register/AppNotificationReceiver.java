/*
 * Handles push notification callbacks from the Rong push SDK. Arrival is only logged and answered
 * with false. A click brings the app forward. If the app is running, MainActivity is opened when a
 * running task has it as its root; otherwise LauncherActivity is opened. If the app is not
 * running, the package's launch intent is started, and any exception makes the click handler
 * return false.
 */
package com.jalritec.pure.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.activity.LauncherActivity;
import com.jalritec.pure.activity.MainActivity;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class AppNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try {
            // The application context is used when available, so the started activity is not tied
            // to the receiver's short-lived context.
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            if (Tools.isAppRunning(context, "com.jalritec.pure")) {
                Intent intent = new Intent();
                // NEW_TASK is required because startActivity is called from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean isExistMainActivity = isExistMainActivity(context, MainActivity.class);
                intent.setClass(context, isExistMainActivity ? MainActivity.class : LauncherActivity.class);
                context.startActivity(intent);
            } else {  //进程被彻底杀死，通过包名拉起主页Activity
                PackageManager packageManager = context.getPackageManager();
                // If the package has no launch intent, this returns null, and the setFlags call
                // then throws; the catch turns that into a false result.
                Intent intent = packageManager.getLaunchIntentForPackage("com.jalritec.pure");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //判断Activity栈中是否有应用的主Activity
    private boolean isExistMainActivity(Context context, Class<?> activityClass) {

        // Resolving first checks that the class is a declared activity; if it is not, the method
        // returns false without querying tasks.
        Intent intent = new Intent(context, activityClass);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only up to 10 tasks are checked. A match needs the task's root activity to equal the
            // component, so MainActivity sitting higher in a stack does not count.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
