/*
 * Base event datum with a one-byte type that the processor can check.
 */
package app.payload;

/**
 * Datum of a screen event; the processor inspects the type of a sync (244) payload.
 */
public class Payload {
    public byte type;
}
