/*
 * Builds a LinearLayout on the activity held by the app context, which must already be set when
 * this is called.
 */
package p7;

import android.widget.LinearLayout;

import app.core.AppContext;

/**
 * Views made outside a layout, for the running activity.
 */
public class ViewFactory {

    public static LinearLayout createLayout() {
        return new LinearLayout(AppContext.getInstance().activity);
    }
}
