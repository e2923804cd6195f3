package app.resources;

/**
 * Key of an id array kept by StartupDelegate.putIdArray.
 */
public class ResourceKey {
}
