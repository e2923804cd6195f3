package app.events;

/**
 * The host that shows the screens; it is the processor's delegate too.
 */
public interface ViewHost extends Delegate {
}
