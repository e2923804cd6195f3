/*
 * Drives the whole client under Robolectric in one run. It starts the activity and replays taps
 * and back presses named in system properties, waiting a fixed settle time after the start and
 * after each step. It then prints what is on screen and saves it as a PNG. A tap matches the exact
 * text of a shown TextView and lands on the nearest clickable view at or above it.
 */
package app;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.Client;

/**
 * The README's start command: starts the client with the switches in -Dargs (and -DsyncUrl as its
 * SyncURL), taps the views whose texts -Dclick names one after the other (BACK presses back),
 * then prints the texts of the visible views and writes the screen to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        if (System.getProperty("syncUrl") != null) {
            Client.setting("SyncURL", System.getProperty("syncUrl"));
        }
        String args = System.getProperty("args", "").trim();
        // Switches are split on whitespace, and an empty -Dargs starts the client with no switches
        // rather than with one empty switch.
        ZenlaroClientMain41 activity = Client.start(args.isEmpty() ? new String[0] : args.split("\\s+"));
        settle();
        // With no -Dclick the split yields one empty text, which taps nothing but still settles
        // once.
        for (String text : System.getProperty("click", "").split(",")) {
            if (text.equals("BACK")) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (!text.isEmpty()) {
                View view = find(activity.getWindow().getDecorView(), text);
                // Labels often sit inside a clickable row or button, so the tap goes to the first
                // clickable view at or above the match.
                while (view != null && !view.isClickable()) {
                    view = (View) view.getParent();
                }
                System.out.println(view == null ? "No view to tap shows " + text : "Tapped " + text);
                if (view != null) {
                    view.performClick();
                }
            }
            settle();
        }
        // After a step that ended the client there is no screen to report.
        if (activity.isFinishing()) {
            System.out.println("The client ended.");
            return;
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen:\n  " + String.join("\n  ", texts));
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so drawing into it captures the
        // window as shown.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the threads and the network answer, as a user would wait. */
    static void settle() throws Exception {
        // Fifty rounds of a 40 ms sleep followed by Client.idle, about two seconds in all.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            Client.idle();
        }
    }

    static View find(View view, String text) {
        // Checks a view before its children, so the first shown match in depth-first order wins.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so collecting stops here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Indents continuation lines by two spaces to line up with the list indent used in the
            // printout.
            texts.add(((TextView) view).getText().toString().replace("\n", "\n  "));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
