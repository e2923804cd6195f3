/*
 * Declares one callback, onDone, which takes no arguments and returns nothing.
 */
package app.events;

public interface Listener
{
    public abstract void onDone();
}
