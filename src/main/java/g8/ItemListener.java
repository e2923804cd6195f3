/*
 * The callback that EntryView.bind calls when an item view is clicked.
 */
package g8;

/**
 * Receives the entry chosen: its index and payload.
 */
public interface ItemListener {
    void onActionResult(int index, Object payload);
}
