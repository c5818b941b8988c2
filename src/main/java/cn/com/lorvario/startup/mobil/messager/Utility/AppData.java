/*
 * Keeps the signed-in account's user id, signature, access token and refresh token in one private
 * SharedPreferences file named "Account". Every static method reopens that file through the
 * caller's Context, so any Context of the app sees the same values. Setters write with apply(),
 * which updates the in-memory copy at once and saves to disk in the background. Getters fall back
 * to -1 for the id and an empty string for text values.
 */
package cn.com.lorvario.startup.mobil.messager.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 应用数据存取
 */
public class AppData {
    //------------------------- Account 账户信息 ---------------------------------
    private static final String DataName_Account = "Account";
    private static final String Account_UserSign = "UserSign";          // 用户签名
    private static final String Account_UserId = "UserId";              // 用户Id
    private static final String Account_AccessToken = "AccessToken";    // startup token
    /**
     * Saved preferences are looked up by this exact key text, so editing it would make
     * getRefreshToken miss tokens already stored.
     */
    private static final String Account_RefreshToken = "TefreshToken";  // startup refresh token

    /**
     * 清除用户数据
     * @param context
     */
    static public void clearUserData(Context context){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // clear() removes every key in the Account file, including any keys not declared in this
        // class.
        pre.edit().clear().apply();

        Map<String, ?> dataMap = pre.getAll();
        dataMap.clear();
    }

    /**
     * 获取用户ID
     * @param context
     * @return 返回 -1 则未登录，有效
     */
    static public int getUserID(Context context){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // After clearUserData, or before any id is stored, this returns -1.
        return pre.getInt(Account_UserId, -1);
    }

    /**
     * 存储 startup accesstoken
     * @param context
     * @param startup_access_token
     */
    static public void setAccessToken(Context context, String startup_access_token){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // A getAccessToken call straight after this sees the new value, even before the disk write
        // finishes.
        pre.edit().putString(Account_AccessToken, startup_access_token).apply();
    }

    /**
     * 获取 startup access token
     * @param context
     * @return
     */
    static public String getAccessToken(Context context){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        // An empty string is what callers get when no token is stored or after clearUserData.
        return pre.getString(Account_AccessToken, "");
    }

    /**
     * 存储 startup refresh token
     * @param context
     * @param startup_refresh_token
     */
    static public void setRefreshToken(Context context, String startup_refresh_token){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        pre.edit().putString(Account_RefreshToken, startup_refresh_token).apply();
    }

    /**
     * 获取 startup refresh token
     * @param context
     * @return
     */
    static public String getRefreshToken(Context context){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        return pre.getString(Account_RefreshToken, "");
    }

    static public void setUserSign(Context context, String userSign){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        pre.edit().putString(Account_UserSign, userSign).apply();
    }

    static public String getUserSign(Context context){
        SharedPreferences pre = context.getSharedPreferences(DataName_Account, Context.MODE_PRIVATE);
        return pre.getString(Account_UserSign,"");
    }
}
