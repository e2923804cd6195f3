/*
 * An immutable pair of the typed key text and an extra object.
 */
package app.model;

/**
 * A key typed on a screen, as text.
 */
public class KeyEventData {
    public final String text;
    public final Object extra;

    public KeyEventData(String text, Object extra) {
        this.text = text;
        this.extra = extra;
    }
}
