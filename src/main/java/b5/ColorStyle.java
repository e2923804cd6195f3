/*
 * Applies a fixed typeface style, line limit and colour to a TextView.
 */
package b5;

import android.widget.TextView;

/**
 * How a row title is drawn: typeface style (0 normal, 1 bold), at most this many lines, colour.
 */
public class ColorStyle {
    public final byte typeface;
    public final byte lines;
    public final int color;

    public ColorStyle(byte typeface, byte lines, int color) {
        this.typeface = typeface;
        this.lines = lines;
        this.color = color;
    }

    public void apply(TextView view) {
        // A null typeface with a style lets Android pick the default family in that style; 1 is
        // Typeface.BOLD and 0 Typeface.NORMAL.
        view.setTypeface(null, typeface);
        view.setMaxLines(lines);
        view.setTextColor(color);
    }
}
