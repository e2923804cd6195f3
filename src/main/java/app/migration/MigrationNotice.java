/*
 * Holds the resource provider that the migration message box draws on.
 */
package app.migration;

import app.resources.ResourceProvider;

/**
 * The message box shown while the data is migrated.
 */
public class MigrationNotice {
    public final ResourceProvider resources;

    public MigrationNotice(ResourceProvider resources) {
        this.resources = resources;
    }
}
