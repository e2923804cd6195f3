/*
 * It has a single method, so a lambda can serve as the back handler.
 */
package n8;

/**
 * Receives the back button and key.
 */
public interface BackListener {
    void onBackRequested();
}
