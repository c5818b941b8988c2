/*
 * Counts started activities through the application's lifecycle callbacks, and isForeground is
 * true while the count is above zero. Only onActivityStarted and onActivityStopped change state.
 * get returns null until init has run once.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started (on screen).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    private final Application application;
    private int started;

    private Foreground(Application application) {
        this.application = application;
    }

    public static Foreground init(Application application) {
        // A second init with the same Application returns the existing instance without
        // registering the callbacks again.
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        // Switching screens keeps this true: the next activity starts before the old one stops, so
        // the count goes 1, 2, 1 rather than dropping to 0.
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
