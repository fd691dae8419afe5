package com.zentafen.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Static helpers of the framework.
 */
public class Tools {

    /**
     * The full URL of a request path from {@link Constants}.
     */
    public static String getCompleteUrl(String path) {
        return Constants.SERVER_URL + path;
    }

    /**
     * The parsed date, or null when the value does not fit the pattern.
     */
    public static Date getDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Full years since a "MM-dd-yyyy" birthday; 0 when unknown.
     */
    public static int getAgeByBirth(String birthday) {
        Date date = getDate(birthday, "MM-dd-yyyy");
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 32 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 32 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dip2px(float dp) {
        return Math.round(dp * App.mContext.getResources().getDisplayMetrics().density);
    }

    private static SharedPreferences data() {
        return App.mContext.getSharedPreferences("appData", Context.MODE_PRIVATE);
    }

    /**
     * The key under which the signed-in user keeps a value of their own.
     */
    public static String getCacheKey(String key) {
        return key + "_" + AppUserManager.Instance().getBaseUserInfo().getUserId();
    }

    /**
     * The stored value, else the given default, else null.
     */
    public static String getDataParam(String key, String... defaultValue) {
        return data().getString(key, defaultValue.length > 0 ? defaultValue[0] : null);
    }

    public static void updateDataSp(String key, String value) {
        data().edit().putString(key, value).apply();
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * The IM's name and portrait for a user, with the gender as its extra, cached in the IM for its
     * conversations.
     */
    public static UserInfo getCacheRongUser(BaseUserInfo user) {
        UserInfo userInfo = new UserInfo(user.getUserId(), user.getNickName(), Uri.parse(String.valueOf(user.getAvatar())));
        userInfo.setExtra(String.valueOf(user.getGender()));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        return userInfo;
    }

    /**
     * Opens the IM session of the signed-in user with the IM token the server gave at sign-in.
     */
    public static void connectRong() {
        RongIMClient.setServerInfo(Constants.SERVER_URL, null);
        RongIMClient.connect(AppUserManager.Instance().getRyToken());
    }

    /**
     * The rows [label, id] of the gender dictionary {dictionary id, type id}; none before it loads.
     */
    private static String[][] genderRows(int[] genderParams) {
        KeyValue dictionary = AppDataManager.Instance().findDataById(genderParams);
        return dictionary == null ? new String[0][] : new Gson().fromJson(dictionary.getValue(), String[][].class);
    }

    private static int genderIndex(int gender, int[] genderParams) {
        String[][] rows = genderRows(genderParams);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][1].equals(String.valueOf(gender))) {
                return i;
            }
        }
        return -1;
    }

    public static String getGenderName(int gender, int[] genderParams) {
        int index = genderIndex(gender, genderParams);
        return index < 0 ? "" : genderRows(genderParams)[index][0];
    }

    /**
     * The art of the dictionary's first gender, of its second, or of any other.
     */
    private static int genderArt(int gender, int[] genderParams, int first, int second, int other) {
        int index = genderIndex(gender, genderParams);
        return index == 0 ? first : index == 1 ? second : other;
    }

    public static int getUserGenderAvatarSvgCircleImg(int gender, int[] genderParams) {
        return genderArt(gender, genderParams, R.drawable.lib_gender_man_circle, R.drawable.lib_gender_woman_circle, R.drawable.lib_gender_other_circle);
    }

    public static int getUserGenderAvatarBigImg(int gender, int[] genderParams) {
        return genderArt(gender, genderParams, R.drawable.lib_gender_man_big, R.drawable.lib_gender_woman_big, R.drawable.lib_gender_other_big);
    }

    public static int getUserGenderIcon(int gender, int[] genderParams) {
        return genderArt(gender, genderParams, R.drawable.lib_gender_man_icon, R.drawable.lib_gender_woman_icon, R.drawable.lib_gender_other_icon);
    }

    public static int getUserGenderIconBg(int gender, int[] genderParams) {
        return genderArt(gender, genderParams, R.drawable.lib_gender_man_icon_bg, R.drawable.lib_gender_woman_icon_bg, R.drawable.lib_gender_other_icon_bg);
    }

    /**
     * Shows the user's round avatar, with the gender's default while it loads or when it has none.
     */
    public static void loadAvatar(ImageView view, BaseUserInfo user, int[] genderParams) {
        int placeholder = getUserGenderAvatarSvgCircleImg(user.getGender(), genderParams);
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).circleCrop();
        Glide.with(App.mContext).load(user.getCropUrl(150)).apply(options).into(view);
    }

    /**
     * Whether the package has a task, i.e. activities the user can return to.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(100)) {
            if (task.baseActivity != null && task.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts one occurrence of an analytics event, in the log.
     */
    public static void statisticsEvent(String eventName) {
        UIHelper.log("statisticsEvent " + eventName);
    }

    /**
     * A file path for a picked Uri: the file itself, or a copy of the content in the cache; null
     * when it cannot be read.
     */
    public static String getPathForUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(App.mContext.getCacheDir(), md5(uri.toString()));
        try (InputStream in = App.mContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Metres between two points on the earth, longitude first (haversine).
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * The place shown for a user whose own place is hidden (state 1): the signed-in user's place.
     */
    public static String getVestParallelAddress() {
        BaseUserInfo me = AppUserManager.Instance().getBaseUserInfo();
        return UIHelper.getLocationParallelStr(me.getCountryName(), me.getStateName(), me.getCityName());
    }

    /**
     * State 2: the account is closed, so its detail can no longer be found.
     */
    public static boolean isNotFindUserDetail(int state) {
        return state == 2;
    }

    /**
     * Drops the private conversation with the user from the IM.
     */
    public static void removeConversation(String userId) {
        RongIMClient.getInstance().removeConversation(userId);
    }
}
