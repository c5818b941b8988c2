package cn.com.lorvario.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts, brought up as Android would. */
    public static Activity nextScreen() {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type =
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
