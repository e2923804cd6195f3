/*
 * Answers whether the device has a touchscreen, and hides the running activity's soft keyboard.
 * Both read live platform state and keep none of their own.
 */
package h9;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.core.AppContext;

/**
 * What screens ask of the device.
 */
public class Device {

    public static boolean isTouchDevice(Context context) {
        // Every configuration value other than no-touch counts, so an undefined touchscreen also
        // reads as touch.
        return context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /** Before leaving a screen: hides the soft keyboard a filter field may have opened. */
    public static void prepare() {
        Activity activity = AppContext.getInstance().activity;
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the call is skipped.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
