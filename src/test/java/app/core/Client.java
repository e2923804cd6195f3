/*
 * Starts the main activity as Android would and waits until its startup task and main-looper work
 * are done, so tests get a ready client. The remaining helpers write settings and read the current
 * state and the shown text.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.events.EventState;

/**
 * Starts the client as Android does, with the switches in the Intent's "args", and waits for it.
 */
public class Client {

    public static void setting(String key, String value) {
        // Because commit writes synchronously, the value is in place before the next start reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString(key, value).commit();
    }

    public static ZenlaroClientMain41 start(String... args) throws Exception {
        ZenlaroClientMain41 activity = Robolectric.buildActivity(ZenlaroClientMain41.class,
                new Intent().putExtra("args", args)).setup().get();
        // Waits up to 20 s for the startup task, then drains the main looper so the first screen
        // is actually shown.
        activity.pendingTask.join(20000);
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    public static boolean await(BooleanSupplier condition) throws Exception {
        // Drains the looper before every check, because the condition usually depends on posted UI
        // work.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static EventState state(ZenlaroClientMain41 activity) {
        return activity.session.executor.state;
    }

    public static String text(ZenlaroClientMain41 activity) {
        return activity.screen.textView.getText().toString();
    }
}
