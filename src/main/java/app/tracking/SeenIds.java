/*
 * Two synchronized Hashtables of source ids: the registered sources, and those with an event in
 * progress.
 */
package app.tracking;

import java.util.Hashtable;

/**
 * External event sources that are registered, and those with an event in progress.
 */
public class SeenIds {
    public final Hashtable pending = new Hashtable();
    public final Hashtable ids = new Hashtable();
}
