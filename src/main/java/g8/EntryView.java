/*
 * A base class for the entry views. A subclass adds its single content column with addContainer,
 * then binds each item view so that a click calls the listener with that item's index and payload.
 */
package g8;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import b5.ColorBundle;
import d5.CategoryData;
import p7.Dimens;

/**
 * A scrolling column of entry views, with or without labels; a click on one reports its entry to
 * the listener.
 */
public abstract class EntryView extends ScrollView {
    public final ColorBundle colors;
    public final boolean labels;
    public final ItemListener listener;

    public EntryView(Context context, ColorBundle colors, boolean labels, ItemListener listener) {
        super(context);
        this.colors = colors;
        this.labels = labels;
        this.listener = listener;
    }

    public LinearLayout addContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds only one direct child, so addContainer must be called only once per
        // view.
        addView(container);
        return container;
    }

    public void bind(View view, ListItem item) {
        view.setOnClickListener(v -> listener.onActionResult(item.index, item.payload));
    }

    public void setMarginAndPadding(CategoryData data) {
        // There is no top padding, so content starts at the top edge; data is not read.
        setPadding(Dimens.contentPadding, 0, Dimens.contentPadding, Dimens.contentPadding);
    }
}
