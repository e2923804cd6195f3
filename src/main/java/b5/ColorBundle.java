/*
 * Reads a screen's three category colours from resources once, at construction, and hands them out
 * through getters.
 */
package b5;

import android.content.Context;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

/**
 * The colours of a screen, from res/values/colors.xml.
 */
public class ColorBundle {
    public final int background;
    public final int text;
    public final int toolBar;

    public ColorBundle(Context context) {
        // Context.getColor needs API level 23 and resolves each colour against the context's
        // current theme, so the values are fixed for this object's lifetime.
        background = context.getColor(R.color.category_background);
        text = context.getColor(R.color.category_text);
        toolBar = context.getColor(R.color.category_toolbar);
    }

    public int getBackgroundColor() {
        return background;
    }

    public int getTextColor() {
        return text;
    }

    /** Background of the header, footer and toolbar. */
    public int getToolBar() {
        return toolBar;
    }
}
