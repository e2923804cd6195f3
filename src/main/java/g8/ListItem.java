/*
 * Holds one entry's texts, icon, colour style, kind, badge and payload in final fields, so an
 * entry, once built, keeps the same values. The objects those fields point to can still change.
 */
package g8;

import android.graphics.Bitmap;

import b5.ColorStyle;

/**
 * One entry of a list, grid or popup; index is its place in the source, payload what choosing it
 * posts.
 */
public class ListItem {
    /**
     * The entry's position in its source rather than on screen. A choice is reported with this
     * number.
     */
    public final int index;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String extra;
    public final Object payload;
    public final Bitmap icon;
    public final ColorStyle style;
    public final byte kind;
    public final boolean focusFirst;
    public final String badge;

    /**
     * Shorthand for the full constructor, with focusFirst false.
     */
    public ListItem(int index, String title, String subtitle, String detail, String extra, Object payload,
            Bitmap icon, ColorStyle style, byte kind, String badge) {
        this(index, title, subtitle, detail, extra, payload, icon, style, kind, false, badge);
    }

    public ListItem(int index, String title, String subtitle, String detail, String extra, Object payload,
            Bitmap icon, ColorStyle style, byte kind, boolean focusFirst, String badge) {
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
        this.payload = payload;
        this.icon = icon;
        this.style = style;
        this.kind = kind;
        this.focusFirst = focusFirst;
        this.badge = badge;
    }
}
