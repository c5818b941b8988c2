/*
 * Boots the app twice from its launcher intent and prints the simple class name of the screen each
 * boot ends on. Both launches run in one test, so they share one application, and whatever the
 * first launch stores is there for the second.
 */
package cn.com.lorvario.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the platform server stand-in on 127.0.0.1, then the app booted by its host as Android
 * boots it (the manifest's application, its launcher activity), twice: a fresh install and the next
 * launch. Run with `mvn -q test -Dtest=StartApp`; it prints the screen each launch reached.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Fresh install: " + launch());
        System.out.println("Next launch: " + launch());
    }

    private static String launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager gives the manifest's launcher intent, and its component's class name
        // is loaded as the activity to build.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(type, launcher).setup();
        // The launcher itself is not what gets reported. nextScreen waits for the activity it
        // starts and names that one, so a launcher that starts nothing fails with "timed out".
        return AppDriver.nextScreen().getClass().getSimpleName();
    }
}
