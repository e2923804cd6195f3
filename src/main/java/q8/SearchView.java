/*
 * Lists a category's entries as a table. The owner places getSearchTableRow and getHeaderTableRow
 * above the list, and typing in the search row comes back through onQueryChanged. Column widths
 * are computed once in the constructor from the weights and the given width, and both the row
 * cells and the header cells use that same array. Filtering changes the shared wrapper in place
 * and then tells the adapter.
 */
package q8;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppContext;
import app.events.StartupDelegate;
import d5.CategoryData;
import g8.ItemListener;
import v5.ModelWrapper;
import v8.ContentListener;
import v8.ContentView;

/**
 * The search table: a search field row, a column header row and the rows of the entries that
 * match, in columns sized from their weights and the width.
 */
public class SearchView extends ListView implements ContentListener {
    /**
     * Text keys for the header cells, one per weight in columnSettings, resolved through the app's
     * text source.
     */
    public static final String[] HEADERS = {"category-name", "category-details"};

    public int viewWidth;
    public int[] columns;
    public final CategoryData data;
    public final int[] columnSettings = {2, 1};
    public final ModelWrapper wrapper;
    public final ItemListener listener;
    public SearchAdapter adapter;
    public LinearLayout headerRow;

    public SearchView(Context context, CategoryData data, ModelWrapper wrapper, int width, StartupDelegate startup,
            LinearLayout focusHolder, ItemListener listener) {
        super(context);
        this.data = data;
        this.wrapper = wrapper;
        this.listener = listener;
        viewWidth = width;
        // Must run before the adapter is made, because the adapter keeps this array for its cell
        // widths.
        columns = data.createColumns(width, columnSettings, this);
        adapter = new SearchAdapter(context, data, wrapper, this, columns, listener);
        setAdapter(adapter);
    }

    public View getSearchTableRow() {
        // Each call builds a new field, whose text changes come back to this view as its
        // ContentListener.
        return new ContentView(getContext(), true, false, InputType.TYPE_CLASS_TEXT, data.getColors(),
                data.getImages(), this, null);
    }

    public View getHeaderTableRow() {
        headerRow = new LinearLayout(getContext());
        headerRow.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        for (String key : HEADERS) {
            TextView cell = new TextView(getContext());
            cell.setText(AppContext.getInstance().textSource.getText(key));
            cell.setTextColor(data.getColors().getTextColor());
            headerRow.addView(cell);
        }
        // Sizes the freshly built cells at once, so the header lines up with the columns of the
        // rows.
        updateLayout(true);
        return headerRow;
    }

    /** Sizes the header cells to the columns. */
    public void updateLayout(boolean header) {
        // Does nothing when header is false or before getHeaderTableRow has built the row.
        for (int i = 0; header && headerRow != null && i < columns.length; i++) {
            headerRow.getChildAt(i).setLayoutParams(
                    new LinearLayout.LayoutParams(columns[i], ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void onQueryChanged(View source, String query) {
        wrapper.filter(query);
        // Without this the list would keep showing the rows it had before the filter.
        adapter.notifyDataSetChanged();
    }
}
