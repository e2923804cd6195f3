package app.events;

/**
 * What the event processor reports to; the screen host is one.
 */
public interface Delegate {
}
