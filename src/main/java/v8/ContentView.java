/*
 * Wraps an EditText in a padded row and registers itself as the field's text watcher, so every
 * edit ends in afterTextChanged. That method hands the full text and this view to the listener.
 * The listener is fixed at construction, while options is a holder its owner may set.
 */
package v8;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import b5.ColorBundle;
import b5.ImageSource;
import p7.Dimens;

/**
 * A filter field; each change of its text goes to the listener.
 */
public class ContentView extends LinearLayout implements TextWatcher {

    public static class Options {
        /** Closing the screen also finishes the activity it started for result. */
        public boolean closable;
    }

    public final Options options = new Options();
    public final EditText field;
    public final ContentListener listener;

    public ContentView(Context context, boolean hint, boolean createAllPadding, int contentType, ColorBundle colors,
            ImageSource images, ContentListener listener, Object extra) {
        super(context);
        this.listener = listener;
        int padding = Dimens.contentPadding;
        // Side padding is always Dimens.contentPadding, and top and bottom get it only when
        // createAllPadding is set; otherwise, with a padding of 4, the result is 4, 0, 4, 0.
        setPadding(padding, createAllPadding ? padding : 0, padding, createAllPadding ? padding : 0);
        field = new EditText(context);
        field.setInputType(contentType);
        field.setTextColor(colors.getTextColor());
        if (hint) {
            field.setHint(R.string.category_filter);
        }
        // Setting the field's text from code also passes through this watcher and so also reaches
        // the listener.
        field.addTextChangedListener(this);
        addView(field, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        listener.onQueryChanged(this, s.toString());
    }
}
