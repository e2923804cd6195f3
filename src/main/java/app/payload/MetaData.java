package app.payload;

/**
 * What a forwarding state hands to the screen that is shown.
 */
public class MetaData extends Payload {
}
