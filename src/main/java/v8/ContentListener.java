/*
 * Called by ContentView after every edit with the field's whole current text, not just the change.
 */
package v8;

import android.view.View;

/**
 * Receives the text of a filter field whenever it changes.
 */
public interface ContentListener {
    void onQueryChanged(View source, String query);
}
