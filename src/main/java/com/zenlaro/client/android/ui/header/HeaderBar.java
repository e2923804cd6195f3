/*
 * Lays out a title TextView with weight 1, then a ButtonRow holding the switch-view, sync and
 * quick-launch BarButtons, so the buttons sit at the right end. Switch-view and quick launch start
 * hidden, and only the sync button shows until the enable setters are called. Clicks are handled
 * in two ways: the sync button reports to a HeaderListener, and quick launch to a plain
 * OnClickListener.
 */
package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.ui.BarButton;

import m8.HeaderListener;

/**
 * The title bar of a screen: its title, then the switch-view, sync and quick-launch buttons.
 */
public class HeaderBar extends LinearLayout {

    public static class ButtonRow extends LinearLayout {
        public ButtonRow(Context context) {
            super(context);
        }

        /** Lays a button out again after its icons changed. */
        public void refreshButton(View button) {
            // requestLayout has the button measured again for its new icon sizes, and invalidate
            // redraws it.
            button.requestLayout();
            button.invalidate();
        }
    }

    public final TextView title;
    public final ButtonRow buttonContainer;
    public final BarButton switchViewButton;
    public final BarButton syncButton;
    public final BarButton quickLaunchButton;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the default unit of TextView.setTextSize.
        title.setTextSize(18);
        title.setPadding(8, 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonContainer = new ButtonRow(context);
        addView(buttonContainer);
        switchViewButton = new BarButton(context, null);
        syncButton = new BarButton(context, null);
        quickLaunchButton = new BarButton(context, null);
        // The tag "HEADER" tells this button apart from the footer's "FOOTER" one when both share
        // a listener.
        quickLaunchButton.setTag("HEADER");
        buttonContainer.addView(switchViewButton);
        buttonContainer.addView(syncButton);
        buttonContainer.addView(quickLaunchButton);
        // Both are hidden from the start; callers show them through the enable setters.
        setSwitchViewButtonEnabled(false);
        setQuickLaunchButtonEnabled(false);
    }

    public void setSwitchViewButtonEnabled(boolean enabled) {
        switchViewButton.setVisibility(enabled);
    }

    /**
     * The header's buttons report to this listener: the sync button its onSyncData. The listener
     * has no call for switching views, so the switch-view button only shows the layout in use.
     */
    public void setSwitchViewButtonListener(HeaderListener listener) {
        syncButton.setOnClickListener(v -> listener.onSyncData());
    }

    public void setQuickLaunchButtonEnabled(boolean enabled) {
        quickLaunchButton.setVisibility(enabled);
    }

    public void setQuickLaunchButtonListener(View.OnClickListener listener) {
        quickLaunchButton.setOnClickListener(listener);
    }

    public void refreshLayout() {
        // Requests a new layout pass of the whole bar, its buttons included.
        requestLayout();
    }

    /** This header has no side-bar button; nothing to show or hide. */
    public void setSideBarButtonVisibility(boolean visible) {
    }
}
