package com.zentafen.library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;

import java.util.HashMap;

import io.rong.imlib.model.UserInfo;

/**
 * Static helpers for the screens: texts, toasts, the keyboard, places and starts.
 */
public class UIHelper {

    public static String getString(int resId, Object... args) {
        // The args fill the resource's format placeholders in order.
        return App.mContext.getString(resId, args);
    }

    public static int getInteger(int resId) {
        return App.mContext.getResources().getInteger(resId);
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToast(String text) {
        // Always uses the short duration, and every other showToast overload ends here.
        Toast.makeText(App.mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The server's message, or the fallback when it sent none.
     */
    public static void showToast(Result result, int fallbackResId) {
        // A null result is treated like one without a message, so the fallback text is shown.
        String msg = result == null ? null : result.getMsg();
        showToast(StringUtils.isEmpty(msg) ? getString(fallbackResId) : msg);
    }

    public static void log(String msg) {
        Log.d("App", msg);
    }

    public static void showKeyBoard(EditText editText) {
        editText.requestFocus();
        // requestFocus comes first because showSoftInput only opens the keyboard for the view that
        // has input focus.
        InputMethodManager imm = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * "City, State, Country", leaving out the empty parts.
     */
    public static String getLocationParallelStr(String country, String state, String city) {
        return join(", ", city, state, country);
    }

    /**
     * "Country · State · City", leaving out the empty parts.
     */
    public static String getLocationSerialStr(String country, String state, String city) {
        return join(" · ", country, state, city);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!StringUtils.isEmpty(part)) {
                // The separator goes only between kept parts. For city "Lyon", an empty state and
                // country "France", the parallel form is "Lyon, France"; with all three empty the
                // result is the empty string.
                text.append(text.length() > 0 ? separator : "").append(part);
            }
        }
        return text.toString();
    }

    /**
     * Starts a service, in the foreground from Android O on.
     */
    public static void startService(Intent intent) {
        // From Android O a background app may not start a plain service, so startForegroundService
        // is used, and the started service must then call startForeground soon or the system
        // raises an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            App.mContext.startForegroundService(intent);
        } else {
            App.mContext.startService(intent);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; both must be off for false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isHasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array passes as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The coin shop.
     */
    public static void startBuyCoinsActivity() {
        // Opens the screen registered with ARouter under this path, with no extras.
        ARouter.getInstance().build("/pay/BuyCoinsActivity").navigation();
    }

    /**
     * The VIP upgrade screen, opened for the feature named by eventName at the given index.
     */
    public static void startPlayActivity(String eventName, int index) {
        startPlayActivity(eventName, index, null);
    }

    public static void startPlayActivity(String eventName, int index, HashMap<String, String> extras) {
        // extras may be null, as the two-argument form passes it; the values travel under the keys
        // eventName, index and extras.
        ARouter.getInstance().build("/pay/PlayActivity").withString("eventName", eventName)
                .withInt("index", index).withSerializable("extras", extras).navigation();
    }

    /**
     * The private conversation with the given account.
     */
    public static void startChatActivity(UserInfo userInfo) {
        // The host is this app's package name, and targetId and title go in as query parameters,
        // which appendQueryParameter encodes so names with spaces or symbols stay intact.
        Uri uri = Uri.parse("rong://" + App.mContext.getPackageName() + "/conversation/private").buildUpon()
                .appendQueryParameter("targetId", userInfo.getUserId())
                .appendQueryParameter("title", userInfo.getName()).build();
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an Activity.
        App.mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
