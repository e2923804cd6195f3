/*
 * A clickable, white, centred TextView whose top compound drawable is a state list, so the icon
 * sits above the label and changes while the button is pressed.
 */
package com.zenlaro.client.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button of the header, footer or toolbar: a label under an icon that changes when pressed.
 */
public class BarButton extends TextView {

    public BarButton(Context context, String label) {
        super(context);
        setText(label);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(8, 4, 8, 4);
        setClickable(true);
    }

    public void setIcons(Bitmap normal, Bitmap pressed) {
        StateListDrawable icons = new StateListDrawable();
        // The pressed state goes in first because a StateListDrawable uses the first matching
        // entry, and the empty state set added after it matches every state.
        if (pressed != null) {
            icons.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressed));
        }
        if (normal != null) {
            icons.addState(new int[0], new BitmapDrawable(getResources(), normal));
        }
        setCompoundDrawablesWithIntrinsicBounds(null, icons, null, null);
    }

    public void set(String label, Bitmap normal, Bitmap pressed) {
        setText(label);
        setIcons(normal, pressed);
    }

    /**
     * False maps to GONE, so a hidden button also gives up its space in the bar.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
