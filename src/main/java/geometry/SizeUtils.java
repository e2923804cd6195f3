/*
 * Scales a pixel size by a factor, truncating each product toward zero, so (101, 51, 0.5) gives
 * 50x25.
 */
package geometry;

public final class SizeUtils {
   /** Both sides times the factor, e.g. (640, 480, 1.5) gives 960x720. */
   public static ScreenSize scale(int width, int height, float factor) {
      return new ScreenSize((int)(width * factor), (int)(height * factor));
   }
}
