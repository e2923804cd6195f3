/*
 * Builds a horizontal row of four BarButtons in the order back, jump, title, quick launch, and the
 * title takes the width left over. Back and jump clicks go to one listener that must handle both;
 * quick-launch clicks go to a separate OnClickListener. The jump button stays hidden until
 * setJumpButton gives it a label and icons, and it is shown from then on.
 */
package com.zenlaro.client.android.ui.footer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;
import com.zenlaro.client.android.ui.BarButton;

import n8.BackListener;
import q8.JumpListener;

/**
 * The bottom bar of a screen: back, jump menu, title and main-menu buttons.
 */
public class FooterBar extends LinearLayout {
    public final BarButton backButton;
    public final BarButton jumpButton;
    public final BarButton titleButton;
    public final BarButton quickLaunchButton;

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new BarButton(context, context.getString(R.string.category_back));
        jumpButton = new BarButton(context, null);
        jumpButton.setVisibility(false);
        titleButton = new BarButton(context, null);
        quickLaunchButton = new BarButton(context, null);
        // The tag lets one click listener tell this button from the header's, which is tagged
        // "HEADER".
        quickLaunchButton.setTag("FOOTER");
        addView(backButton);
        addView(jumpButton);
        // A width of 0 with weight 1 gives the title all the space the other buttons leave.
        addView(titleButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(quickLaunchButton);
    }

    /**
     * The intersection type lets one object serve both buttons, so back and jump always report to
     * the same listener.
     */
    public <L extends BackListener & JumpListener> void setNavigationListener(L listener) {
        backButton.setOnClickListener(v -> listener.onBackRequested());
        jumpButton.setOnClickListener(v -> listener.showJumpMenu());
    }

    public void setJumpButton(String label, Bitmap icon, Bitmap iconPressed) {
        jumpButton.set(label, icon, iconPressed);
        jumpButton.setVisibility(true);
    }

    public void setTitleButton(String label, Bitmap icon, Bitmap iconPressed) {
        titleButton.set(label, icon, iconPressed);
    }

    public void setQuickLaunchButtonListener(View.OnClickListener listener) {
        quickLaunchButton.setOnClickListener(listener);
    }

    public void setQuickLaunchButtonEnabled(boolean enabled) {
        quickLaunchButton.setVisibility(enabled);
    }
}
