/*
 * Lazily created singleton that answers which user last signed in on this device by reading the
 * stored user id from AppData; initTlsSdk must run first to give it a context.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.content.Context;

import cn.com.lorvario.startup.mobil.messager.Utility.AppData;

import tencent.tls.platform.TLSUserInfo;

/**
 * Sign-in ticket service of the messager. The platform's own sign-in stores the user on this
 * device; the last user is the one stored there.
 */
public class TLSService {

    private static TLSService instance;

    private Context context;

    public static synchronized TLSService getInstance() {
        if (instance == null) {
            instance = new TLSService();
        }
        return instance;
    }

    public void initTlsSdk(Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /** Null when nobody has signed in on this device. */
    public String getLastUserIdentifier() {
        int id = AppData.getUserID(context);
        // The stored value -1 stands for no user; any other id is returned as its decimal string.
        return id == -1 ? null : String.valueOf(id);
    }

    public TLSUserInfo getLastUserInfo() {
        String id = getLastUserIdentifier();
        if (id == null) {
            return null;
        }
        TLSUserInfo info = new TLSUserInfo();
        info.identifier = id;
        return info;
    }
}
