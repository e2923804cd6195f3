/*
 * Keeps the indexes of the category entries that pass the current query, in ascending order,
 * starting with all entries.
 */
package v5;

import java.util.ArrayList;

import d5.CategoryData;

/**
 * The entries of a category as table rows (title, subtitle), with the rows a search leaves.
 */
public class ModelWrapper {
    public final CategoryData data;
    public final ArrayList<Integer> rows = new ArrayList<>();

    public ModelWrapper(CategoryData data) {
        this.data = data;
        // An empty query is contained in every string, so every entry starts out listed.
        filter("");
    }

    public String getCell(int entry, int column) {
        String text = column == 0 ? data.getItemTitle(entry) : data.getItemSubtitle(entry);
        // Missing texts become empty strings, so filtering and display never see null.
        return text == null ? "" : text;
    }

    /** Keeps the entries with a cell containing the query, ignoring case. */
    public void filter(String query) {
        // The query is lowercased and trimmed once, so " Pump " becomes "pump" and matches a
        // subtitle "Water PUMP". The query itself must not be null.
        String lower = query.toLowerCase().trim();
        rows.clear();
        for (int i = 0; i < data.getEntryCount(); i++) {
            if (getCell(i, 0).toLowerCase().contains(lower) || getCell(i, 1).toLowerCase().contains(lower)) {
                rows.add(i);
            }
        }
    }
}
