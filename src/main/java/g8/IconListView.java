/*
 * Inflates itemLayoutRes once per item into the vertical container and fills its ItemIcon,
 * ItemTitle, ItemSubtitle and ItemBadge views, so the layout must contain all four, with ItemIcon
 * as an ImageView.
 */
package g8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import java.util.ArrayList;

import b5.ColorBundle;
import b5.ColorStyle;

/**
 * Entries as rows of an item layout: icon, title in the entry's style, subtitle and badge.
 */
public class IconListView extends EntryView {
    public final LinearLayout itemContainer;
    public final boolean icons;
    public final int itemLayoutRes;

    /** Rows take each entry's own style; itemColors is the one the entries of a category carry. */
    public IconListView(Context context, ColorBundle colors, ColorStyle itemColors, boolean icons, boolean labels,
            ItemListener listener, int itemLayoutRes) {
        super(context, colors, labels, listener);
        this.icons = icons;
        this.itemLayoutRes = itemLayoutRes;
        itemContainer = addContainer();
    }

    public void populate(ArrayList<ListItem> items) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ListItem item : items) {
            // Inflating with attachToRoot false gives the row its parent's layout params without
            // adding it; addView adds it once it is filled.
            View row = inflater.inflate(itemLayoutRes, itemContainer, false);
            ((ImageView) row.findViewById(R.id.ItemIcon)).setImageBitmap(icons ? item.icon : null);
            TextView title = row.findViewById(R.id.ItemTitle);
            title.setText(item.title);
            // The title takes the item's own style rather than a color from the bundle.
            item.style.apply(title);
            TextView subtitle = row.findViewById(R.id.ItemSubtitle);
            subtitle.setText(item.subtitle);
            subtitle.setTextColor(colors.getTextColor());
            // The subtitle is hidden and taken out of the layout when labels are off or the entry
            // has no subtitle.
            subtitle.setVisibility(labels && item.subtitle != null ? VISIBLE : GONE);
            TextView badge = row.findViewById(R.id.ItemBadge);
            // The badge view stays visible even when the badge is null, showing empty text.
            badge.setText(item.badge);
            badge.setTextColor(colors.getTextColor());
            bind(row, item);
            itemContainer.addView(row);
        }
    }
}
