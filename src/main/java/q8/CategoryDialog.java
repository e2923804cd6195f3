/*
 * Builds a dialog whose content is a header row, with title and optional icon, above an icon list
 * filled from the given entries. The list reports a choice to the dialog itself, which dismisses
 * and then forwards it to the listener. A cancel, by back or by an outside touch when allowed,
 * goes straight to the listener.
 */
package q8;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppContext;
import b5.ColorBundle;
import b5.ImageSource;
import g8.IconListView;
import g8.ItemListener;
import g8.ListItem;

/**
 * A popup of entries under a title and icon, on the running activity. Choosing a row closes it
 * and reports the row's entry to the listener; cancelling reports to it as well.
 */
public class CategoryDialog extends Dialog implements ItemListener {

    /**
     * Joins the two callbacks, so one object can receive both a choice and a cancel.
     */
    public interface DialogListener extends ItemListener, DialogInterface.OnCancelListener {
    }

    public final DialogListener listener;
    public final IconListView list;

    public CategoryDialog(String title, ColorBundle colors, ArrayList<ListItem> items, DialogListener listener,
            Bitmap icon, int itemLayoutRes, boolean icons, boolean cancelOnTouchOutside, int theme,
            ImageSource images) {
        super(AppContext.getInstance().activity);
        this.listener = listener;
        // Must come before setContentView, because the platform accepts window features only
        // before content is set. It drops the dialog's own title bar, leaving the TextView as the
        // only header.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(theme);
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTextColor(colors.getTextColor());
        header.setTextSize(18);
        header.setPadding(8, 8, 8, 8);
        // A null icon leaves no left drawable; otherwise the bitmap is drawn at its own size to
        // the left of the title.
        header.setCompoundDrawablesWithIntrinsicBounds(icon == null ? null
                : new BitmapDrawable(getContext().getResources(), icon), null, null, null);
        content.addView(header);
        // Passing this rather than the listener routes choices through onActionResult below, so
        // the dialog closes before the listener acts.
        list = new IconListView(getContext(), colors, null, icons, true, this, itemLayoutRes);
        list.populate(items);
        content.addView(list);
        setContentView(content);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setOnCancelListener(listener);
    }

    public void onActionResult(int index, Object payload) {
        // Dismisses before forwarding, so the listener runs with this dialog already closing.
        dismiss();
        listener.onActionResult(index, payload);
    }
}
