/*
 * Helpers the app-level tests call in sequence: they wait for asynchronous work, bring up whatever
 * screen the app starts, and act as another client of the platform server. await is the core, and
 * nextScreen, offline and the login helpers all poll through it, so every callback the app posts
 * to the main looper runs on the test thread. nextScreen takes each started intent once and
 * registers the new activity with onTop, so code asking ActivityManager for the top task sees it.
 * The server helpers read server().log() and call the server over plain HTTP.
 */
package cn.com.lorvario.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;
import stubs.server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as its user would: runs the main looper (where Retrofit and the
 * stand-ins post their callbacks) while time passes, and follows the screens the app starts.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static PlatformServer server() {
        return AppTestRunner.server();
    }

    /** Runs the main looper, its clock moving on, until done holds (10 s of real time at most). */
    public static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time: a condition that never holds fails
        // after about 10 s, however far the looper clock has moved.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 50 ms and runs what falls due, so delayed posts
            // fire. The 10 ms sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever was posted along with the result that made done true, so
        // callers see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs step with the server out of reach and waits for the dialog saying so, which it returns;
     * the server's address is back in place when this returns or fails.
     */
    public static AlertDialog offline(Runnable step) {
        // The current address is saved to be put back in the finally block; otherwise later steps
        // would inherit the unreachable one.
        String host = Config.HOST;
        Config.HOST = "http://127.0.0.1:1/stpapi/";
        try {
            step.run();
            String want = RuntimeEnvironment.getApplication().getString(R.string.issueDialog_message_IOException);
            // Only a dialog that is showing and whose message equals the app's IOException text
            // counts. contentEquals compares the string with the CharSequence the shadow reports.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && want.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            Config.HOST = host;
        }
    }

    /** The next screen the app starts, brought up as Android would. */
    public static Activity nextScreen() {
        // A one-element array lets the lambda hand out the intent it polled.
        // getNextStartedActivity removes the intent from its queue, so each started screen is
        // returned once.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type =
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create and resume with the
            // started intent, so its extras reach onCreate as on a device.
            return onTop(Robolectric.buildActivity(type, started[0]).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes screen the top activity of the running task, as ActivityManager.getRunningTasks reports
     * it (Robolectric has no tasks of its own); nextScreen() does this for each screen it brings up.
     */
    public static <T extends Activity> T onTop(T screen) {
        // The whole task list is replaced by this one task, so only the latest screen is ever
        // reported on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return screen;
    }

    /** The last SMS code the server sent to phone, read from its log as a user reads the SMS. */
    public static String smsCode(String phone) {
        List<String> log = server().log();
        // The log is walked from its end, so the newest code wins when a phone has asked more than
        // once. For phone p, an entry "SMS p 4711" yields "4711".
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS " + phone + " ")) {
                return log.get(i).substring(("SMS " + phone + " ").length());
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** An account registered on another device: the SMS code asked for, then the registration. */
    public static void signUp(String phone, String password) {
        // The GET must come first, because it makes the server log the SMS that smsCode reads for
        // the POST. Either call answering 300 or more ends the step with http's AssertionError.
        http("GET", "stpapi/api/auth/users/" + phone + "?type=startup");
        http("POST", "stpapi/api/auth/users/startup?phone=" + phone + "&password=" + password
                + "&smscode=" + smsCode(phone));
    }

    /** Logs in on the login screen and returns the main screen it opens. */
    public static MainActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // If the login shows an error instead of starting a screen, nextScreen fails with "timed
        // out". A screen other than main fails the cast.
        return (MainActivity) nextScreen();
    }

    /** A call to the server as another client would make it; returns the body, fails on an error status. */
    public static String http(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setRequestMethod(method);
            // getResponseCode sends the request. Any redirect or error status fails with method,
            // path and status.
            if (c.getResponseCode() >= 300) {
                throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                // The body is read whole and decoded as UTF-8. An IOException from connecting or
                // reading becomes an AssertionError, so callers need no throws clause.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
