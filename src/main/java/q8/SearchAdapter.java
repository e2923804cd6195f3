/*
 * Serves the rows left by a ModelWrapper's last filter, building for each a horizontal row with
 * one text cell per column width. The wrapper is shared with SearchView, so after it filters, the
 * adapter only needs a data-set change to show the new rows. Positions count shown rows, while
 * clicks report the entry's index in the category.
 */
package q8;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import d5.CategoryData;
import g8.ItemListener;
import v5.ModelWrapper;

/**
 * Rows of the search table: one cell per column; a click on a row reports its entry.
 */
public class SearchAdapter extends BaseAdapter {
    public final Context context;
    public final CategoryData data;
    public final ModelWrapper wrapper;
    public SearchView owner;
    public final int[] columns;
    public final ItemListener listener;

    public SearchAdapter(Context context, CategoryData data, ModelWrapper wrapper, SearchView owner, int[] columns,
            ItemListener listener) {
        this.context = context;
        this.data = data;
        this.wrapper = wrapper;
        this.owner = owner;
        this.columns = columns;
        this.listener = listener;
    }

    public int getCount() {
        // The count follows the wrapper's current filter, so it shrinks as the query narrows.
        return wrapper.rows.size();
    }

    public Object getItem(int position) {
        return wrapper.rows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps the shown position to a category entry; for example, after a filter leaves rows [3,
        // 7], position 1 is entry 7.
        int entry = wrapper.rows.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(0, 8, 0, 8);
        for (int i = 0; i < columns.length; i++) {
            TextView cell = new TextView(context);
            // Column 0 shows the title, and every other column shows the subtitle.
            cell.setText(wrapper.getCell(entry, i));
            cell.setTextColor(data.getColors().getTextColor());
            row.addView(cell, new LinearLayout.LayoutParams(columns[i], ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Reports the entry index, not the position, with the category's item flag for that entry
        // as the payload.
        row.setOnClickListener(v -> listener.onActionResult(entry, data.getItemFlag(entry)));
        return row;
    }
}
