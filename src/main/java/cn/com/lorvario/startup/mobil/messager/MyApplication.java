/*
 * Keeps a static handle to the running application and tracks the foreground-most activity through
 * lifecycle callbacks, so code without a screen of its own can reach both. The IM data layer
 * supplies the user identifier. Config.LOG_PRINT picks console logging and the SDKHelper log
 * level. The hook methods only log here and leave the real screens, sharing and sign-in to the
 * extending application.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.com.lorvario.startup.mobil.messager.Utility.Config;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.utils.Foreground;

/**
 * Application base of the messager. The host application extends it and fills in the hooks that
 * open, share and re-login outside the messager.
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the platform has created the
     * application.
     */
    private static MyApplication instance;

    /**
     * True: the messager runs inside the host app, whose account logs in to IM (SDKHelper's login
     * then refreshes the user data and calls back).
     */
    public boolean bHostRelaytionShip = true;

    /** The activity last created or resumed, for dialogs raised outside any screen. */
    public Activity currentActivity;

    private boolean bThirdIdLogin;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and Foreground.init so that anything they trigger can already
        // call getInstance.
        instance = this;
        super.onCreate();
        Foreground.init(this);
        // Only create, resume and destroy matter: the latest created or resumed activity becomes
        // current, and its destruction clears it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared first because another activity may already have been created or
                // resumed; clearing without the check would drop that newer one when the older
                // screen finishes.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /** The IM identifier of the logged-in user. */
    public String getUserName() {
        // Null while no login session has been set in UserInfoManagerNew.
        return UserInfoManagerNew.getInstance().getmMyID();
    }

    public void setThirdIdLogin(boolean bThirdIdLogin) {
        this.bThirdIdLogin = bThirdIdLogin;
    }

    public boolean getLogConsole() {
        return Config.LOG_PRINT;
    }

    /** One of SDKHelper.LOG_*. */
    public int getLogLevel() {
        // Full debug output while printing is on, only errors otherwise.
        return Config.LOG_PRINT ? SDKHelper.LOG_DEBUG : SDKHelper.LOG_ERROR;
    }

    /**
     * Opens the item a chat card or a profile button names (type as in data.MessageType). The
     * host application knows the screens.
     */
    public void startMessageActivity(int type, int id, String key) {
        LOG.d("MyApplication", "startMessageActivity " + type + ":" + id + ":" + key);
    }

    /** Shares an item publicly; the host application does it. */
    public void publicShare(Context context, int type, int id, String key) {
    }

    /** The platform API refused the token; the host application signs in again. */
    public void onApiTokenExpired(Activity activity) {
        LOG.d("MyApplication", "onApiTokenExpired " + activity);
    }
}
