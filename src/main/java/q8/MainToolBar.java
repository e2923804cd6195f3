/*
 * Builds one equal-width button per toolbar item and tags each with how its click should be
 * routed. The clicks are wired only when setMainMenuToolBarListener runs, which must come after
 * construction; until then the buttons do nothing.
 */
package q8;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.BarButton;

import java.util.ArrayList;

import g8.ItemListener;
import m8.HeaderListener;

/**
 * The toolbar that stands in for the footer: one button per item. The main-menu item (-99) is
 * tagged "FOOTER" and clicks like the footer's main-menu button; "sync-data" syncs; the others
 * ("settings", "close-app", "info") are chosen like an entry, with their system name as payload.
 */
public class MainToolBar extends LinearLayout {

    public MainToolBar(Context context, ArrayList<ToolBarItem> items) {
        super(context);
        for (ToolBarItem item : items) {
            BarButton button = new BarButton(context, item.label);
            button.setIcons(item.icon, item.iconPressed);
            button.setTag(item.id == -99 ? "FOOTER" : item.systemName);
            // Width 0 with weight 1 splits the bar evenly, so four items each get a quarter.
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public <L extends HeaderListener & View.OnClickListener & ItemListener> void setMainMenuToolBarListener(L listener) {
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            Object tag = button.getTag();
            // A copy that the lambda can capture. It equals the item's list position because
            // buttons were added in list order. For example, with items settings, sync-data and
            // info, the info button reports index 2 with payload "info", and the sync-data button
            // calls onSyncData instead.
            int index = i;
            if ("FOOTER".equals(tag)) {
                button.setOnClickListener(listener);
            } else if ("sync-data".equals(tag)) {
                button.setOnClickListener(v -> listener.onSyncData());
            } else {
                button.setOnClickListener(v -> listener.onActionResult(index, tag));
            }
        }
    }
}
