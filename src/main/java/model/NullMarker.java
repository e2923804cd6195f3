/*
 * The only instance is VALUE because the constructor is private, so comparing against it by
 * identity is enough.
 */
package model;

/**
 * Stands for a removed value where a Hashtable cannot hold null.
 */
public final class NullMarker {
    public static final NullMarker VALUE = new NullMarker();

    private NullMarker() {
    }
}
