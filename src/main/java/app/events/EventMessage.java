/*
 * The message an event hands to EventState.onEvent; it exposes only its datum.
 */
package app.events;

public interface EventMessage {
    Object getData();
}
