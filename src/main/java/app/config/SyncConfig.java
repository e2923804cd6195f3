/*
 * A mutable holder: BaseActivity fills in the proxy, and SyncAction fills in the user and the
 * start time.
 */
package app.config;

import app.network.ProxyAddress;

/**
 * What the token requests take from the last sync: the registered user, when that sync started,
 * and the proxy setting.
 */
public class SyncConfig {
    public ProxyAddress proxy;
    public long userId;
    public long syncStartTime;
}
