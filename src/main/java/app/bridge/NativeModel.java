/*
 * A one-method contract for starting a sync, taking no arguments and returning nothing.
 */
package app.bridge;

public interface NativeModel {
    void sync();
}
