package app.resources;

/**
 * The application's resources, handed to the version store and the migration notice.
 */
public class ResourceProvider {
}
