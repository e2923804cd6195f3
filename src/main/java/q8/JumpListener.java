/*
 * A single callback that the footer's jump button calls to have the jump menu shown.
 */
package q8;

/**
 * Receives the footer's jump button.
 */
public interface JumpListener {
    void showJumpMenu();
}
