/*
 * A payload that holds the id of the jump target.
 */
package app.payload;

/**
 * Asks for a jump; the sync button sends target 0.
 */
public class JumpPayload extends Payload {
    public final int target;

    public JumpPayload(int target) {
        this.target = target;
    }
}
