/*
 * Colours and fills the header, scroll area, toolbar and footer of a category screen. The header
 * and footer both take the toolbar colour from the category's colour set, so the two bars match.
 * Each helper works on a view the caller already has.
 */
package h9;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ScrollView;

import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import d5.CategoryData;
import q8.MainToolBar;

/**
 * Styles the parts of a category screen from its data.
 */
public class TextViewUtils {

    /** The header in the activity's layout at the id, with the category's title and sync icons. */
    public static HeaderBar createHeader(Activity host, CategoryData data, int containerId, Object callbacks,
            Object extra) {
        // Looks the header up in the host's current layout, so the activity's content view must
        // already be set and the id must name a HeaderBar.
        HeaderBar header = host.findViewById(containerId);
        header.setBackgroundColor(data.getColors().getToolBar());
        header.title.setText(data.getFooterTitle());
        header.syncButton.setIcons((Bitmap) data.getImages().loadSync(false), (Bitmap) data.getImages().loadSync(true));
        return header;
    }

    public static void applyStyle(ScrollView view, int theme, int textColor) {
        view.setBackgroundColor(theme);
        view.setEdgeEffectColor(textColor);
    }

    public static void addToolBar(int color, MainToolBar toolBar, int padding) {
        toolBar.setBackgroundColor(color);
        toolBar.setPadding(padding, padding, padding, padding);
    }

    public static void setupFooter(FooterBar footer, CategoryData data) {
        footer.setBackgroundColor(data.getColors().getToolBar());
    }
}
