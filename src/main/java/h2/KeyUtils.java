/*
 * Turns a key's Unicode character into a one-character string, with 0 meaning the key types
 * nothing.
 */
package h2;

/**
 * Text of hardware keys.
 */
public class KeyUtils {

    /** The character a key types, or "" for a key that types none (shift, arrows, ...). */
    public static String toText(int keyCode, int unicodeChar) {
        return unicodeChar == 0 ? "" : String.valueOf((char) unicodeChar);
    }
}
