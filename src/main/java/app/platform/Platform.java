/*
 * Marker type for the platform services; AndroidPlatform implements it.
 */
package app.platform;

public interface Platform {
}
