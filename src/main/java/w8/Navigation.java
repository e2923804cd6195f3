package w8;

/**
 * Navigation handed to a screen; screens keep it.
 */
public interface Navigation {
}
