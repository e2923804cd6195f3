/*
 * MainToolBar calls onSyncData from its sync-data button, and the listener does the syncing.
 */
package m8;

/**
 * Receives the header's sync button, and the toolbar's.
 */
public interface HeaderListener {
    void onSyncData();
}
