package app.events;

/**
 * Source of outside data handed to the manager factory.
 */
public interface Provider {
}
