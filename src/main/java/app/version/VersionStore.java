/*
 * The write side of the stored data version, as Migration uses it.
 */
package app.version;

public interface VersionStore {
    void setVersion(short version);
}
