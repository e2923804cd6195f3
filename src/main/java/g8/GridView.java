/*
 * Fills the container with horizontal rows of TextView cells, each an icon over an optional label,
 * and starts a new row every count items.
 */
package g8;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import b5.ColorBundle;
import b5.ImageSource;

/**
 * Entries as icons with labels, in rows of a given number of columns.
 */
public class GridView extends EntryView {
    public final LinearLayout rowContainer;
    public final int labelLines;
    public final int gridPadding;

    public GridView(Context context, ColorBundle colors, ImageSource images, int labelLines, int gridPadding,
            ItemListener listener, boolean labels) {
        super(context, colors, labels, listener);
        this.labelLines = labelLines;
        this.gridPadding = gridPadding;
        rowContainer = addContainer();
    }

    /** Fewer than one column counts as one. */
    public void populate(int columns, ArrayList<ListItem> items) {
        int count = Math.max(columns, 1);
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at every multiple of count: 5 items in 3 columns make rows of items
            // 0-2 and 3-4. Index 0 always starts one, so row is set before the first addView.
            if (i % count == 0) {
                row = new LinearLayout(getContext());
                // The weight sum stays count even on a short last row, so its cells keep a 1/count
                // width instead of stretching.
                row.setWeightSum(count);
                rowContainer.addView(row);
            }
            ListItem item = items.get(i);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
            cell.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), item.icon), null, null);
            // Without labels, the cell shows only the icon.
            cell.setText(labels ? item.title : null);
            cell.setMaxLines(labelLines);
            cell.setTextColor(colors.getTextColor());
            bind(cell, item);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
