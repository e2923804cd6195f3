/*
 * Tests flag sets: matches(0b1011, 0b0011) is true, matches(0b1001, 0b0011) is false, and flags 0
 * always match.
 */
package util;

public final class BitUtils {
   /** True when every bit of flags is set in value. */
   public static boolean matches(int value, int flags) {
      return (value & flags) == flags;
   }
}
