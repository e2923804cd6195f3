/*
 * Holds the shown screen and the generation of the last model. send runs on the main thread
 * through the activity's handler: it tears down the previous screen, then shows either a
 * CategoryScreen for CategoryData or the fallback layout of progress bar and text. Keys, size
 * changes and the last posted message all go through here to the current screen. Back on the text
 * layout becomes event 241 with the stored generation.
 */
package app.category;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.BaseActivity;
import app.events.EventMessage;
import app.events.EventProcessor;
import app.events.StartupDelegate;
import app.events.ViewHost;
import app.manager.Controller;
import app.migration.MigrationNotice;
import app.model.BaseModel;
import d5.CategoryData;
import geometry.ScreenSize;

/**
 * The screen host: shows the out-event model of each state on the main thread, a category in a
 * CategoryScreen and every other model as plain text, and passes keys and size changes on.
 */
public class ScreenMetrics implements ViewHost {
    /**
     * Static so BaseActivity can set it before the host exists. size pairs it with the current
     * height.
     */
    public static int width;

    public final BaseActivity host;
    public final ProgressBar progressBar;
    public final TextView textView;
    public final LinearLayout layout;
    public Controller controller;
    public StartupDelegate delegate;
    public BaseScreen screen;
    public int generation;
    public EventMessage message;

    public ScreenMetrics(BaseActivity host, ProgressBar progressBar) {
        this.host = host;
        this.progressBar = progressBar;
        textView = new TextView(host);
        layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(progressBar);
        layout.addView(textView);
    }

    public void send(final int generation, int outEventId, final BaseModel data, EventProcessor processor) {
        host.handler.post(() -> {
            // The generation is set before the screen changes, so events posted from the new
            // screen carry it.
            this.generation = generation;
            if (screen != null) {
                // The old screen's dialogs are closed before it is dropped. screen then stays null
                // until it is replaced.
                screen.closeDialogs();
                screen = null;
            }
            if (data instanceof CategoryData) {
                screen = new CategoryScreen(size(), delegate.settings, delegate, null);
                screen.bindData(data);
                return;
            }
            progressBar.setVisibility(android.view.View.GONE);
            // Any model that is not a category is shown by its toString, with the progress bar
            // hidden.
            textView.setText(String.valueOf(data));
            host.setContentView(layout);
        });
    }

    public void showMessage(final String text, MigrationNotice notice) {
        host.handler.post(() -> textView.setText(text));
    }

    /** The input the shown screen sent last, for a retry. */
    public EventMessage currentMessage() {
        return message;
    }

    /** Keys go to the shown screen; back on a text model is event 241. */
    public boolean onKey(int keyCode, KeyEvent event) {
        if (screen != null) {
            return screen.onKeyEvent(keyCode, event);
        }
        return keyCode == KeyEvent.KEYCODE_BACK && delegate.executor != null
                && delegate.executor.dispatch(generation, 241, null) != 0;
    }

    public void onScreenChanged() {
        width = host.getResources().getDisplayMetrics().widthPixels;
        if (screen != null) {
            screen.onScreenChanged(size());
        }
    }

    public ScreenSize size() {
        return new ScreenSize(width, host.getResources().getDisplayMetrics().heightPixels);
    }
}
