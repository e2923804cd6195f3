/*
 * Static pixel values that are mutable and read when views are built; ContentView takes its
 * padding from contentPadding.
 */
package p7;

/**
 * Spacing of the category screen, in pixels.
 */
public class Dimens {
    public static int contentPadding = 4;
    public static int searchPadding = 4;
    public static int columnSpacing = 8;
}
