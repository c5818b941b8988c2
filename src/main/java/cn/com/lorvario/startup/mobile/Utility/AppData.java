/*
 * Static helpers that persist app and login state in two private SharedPreferences files. One file
 * holds one-off app flags such as first use, and the other holds per-account data that
 * clearUserData wipes together. Every call opens the file by name from the given Context. Writes
 * use apply, so they commit to disk asynchronously while later reads in the same process see the
 * new value at once. Tag lists and the profile are stored as Gson JSON strings and parsed back on
 * each read.
 */
package cn.com.lorvario.startup.mobile.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据只使用一次的，放 APP
 * 数据用户变更会使用的 放 Account 如  签到
 */

public class AppData {
    private static final String DataName_APP = "APP";
    private static final String DataName_Account = "Account";

    /**
     * isFirstUse defaults to true, so a fresh install reports first use until setFirstUse stores
     * false.
     */
    private static final String APP_FirstUse = "FirstUse"; //boolean

    public static void setFirstUse(Context context, boolean hadFist) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_APP, Context.MODE_PRIVATE);
        sharedPre.edit().putBoolean(APP_FirstUse, hadFist).apply();
    }

    public static boolean isFirstUse(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_APP, Context.MODE_PRIVATE);
        return sharedPre.getBoolean(APP_FirstUse, true);
    }

    /**
     * Empties every key in the Account file: user id, tokens, sign, tags, profile and check-in
     * time. The APP file and its first-use flag are left as they are.
     */
    public static void clearUserData(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().clear().apply();
        Map<String, ?> all = sharedPre.getAll();
        all.clear();
    }

    /**
     * These strings are the key names written into the preference file, so renaming one leaves
     * values saved under the old name unreachable.
     */
    private static final String Account_UserId = "UserId";       //int
    private static final String Account_AccessToken = "AccessToken";
    private static final String Account_RefreshToken = "TefreshToken";
    private static final String Account_UserSign = "UserSign";


    /**
     * Copies the four login fields into separate keys, each with its own apply. The fields are
     * read directly, so a null info throws before anything is saved.
     */
    public static void saveLoginData(Context context, LoginInfo info) {
        setUserID(context, info.userId);
        setAccessToken(context, info.startup_access_token);
        setRefreshToken(context, info.startup_refresh_token);
        setUserSign(context, info.userSign);
    }

    public static void setUserID(Context context, int userId) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putInt(Account_UserId, userId).apply();
    }

    public static int getUserID(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // Returns -1 when no user id is stored, for example after clearUserData.
        return sharedPre.getInt(Account_UserId, -1);
    }

    public static void setAccessToken(Context context, String startup_access_token) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putString(Account_AccessToken, startup_access_token).apply();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // This getter and the other string getters return an empty string rather than null when
        // nothing is stored.
        return sharedPre.getString(Account_AccessToken, "");
    }

    public static void setRefreshToken(Context context, String startup_refresh_token) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putString(Account_RefreshToken, startup_refresh_token).apply();
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        return sharedPre.getString(Account_RefreshToken, "");
    }

    public static void setUserSign(Context context, String userSign) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putString(Account_UserSign, userSign).apply();
    }

    public static String getUserSign(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        return sharedPre.getString(Account_UserSign, "");
    }

    private static final String Account_UserTags = "UserTags";

    /**
     * Replaces the whole stored list with its JSON form on every call.
     */
    public static void setUserTags(Context context, List<UserTag> userTags) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putString(Account_UserTags, new Gson().toJson(userTags)).apply();
    }

    public static List<UserTag> getUserTags(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        String tagsString = sharedPre.getString(Account_UserTags, "");
        // The anonymous TypeToken subclass captures ArrayList<UserTag>, so Gson knows the element
        // type that erasure would otherwise hide.
        Type listType = new TypeToken<ArrayList<UserTag>>() {
        }.getType();
        List<UserTag> tagList = new Gson().fromJson(tagsString, listType);
        return tagList;
    }

    private static final String Account_UserProfile = "UserProfile";

    public static void setUserProfile(Context context, UserProfile userProfile) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        sharedPre.edit().putString(Account_UserProfile, new Gson().toJson(userProfile)).apply();
    }

    public static UserProfile getUserProfile(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        String tagsString = sharedPre.getString(Account_UserProfile, "");
        // Parsed fresh on every call, so each caller gets a new UserProfile instance; edits to it
        // are not persisted until setUserProfile is called again.
        UserProfile userProfile = new Gson().fromJson(tagsString, UserProfile.class);
        return userProfile;
    }

    private static final String Account_CheckInTime = "CheckInTime";

    public static void setCheckInTime(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // Records the device's wall-clock time in milliseconds, not a value from the server.
        sharedPre.edit().putLong(Account_CheckInTime, System.currentTimeMillis()).apply();
    }

    public static long getCheckInTime(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // Returns -1 when no check-in has been recorded in the Account file.
        return sharedPre.getLong(Account_CheckInTime, -1);
    }

}
