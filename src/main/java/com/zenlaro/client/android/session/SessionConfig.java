/*
 * An immutable holder for the six values a Session hands to StartupDelegate; every field is final
 * and set once.
 */
package com.zenlaro.client.android.session;

import app.events.EventConfig;
import app.events.Provider;
import app.events.ViewHost;
import app.platform.Platform;

/**
 * What a session is made of.
 */
public class SessionConfig {
    public final EventConfig config;
    public final boolean bufferEnabled;
    /**
     * Passed through unchanged; no unit or range is checked here.
     */
    public final long pollingInterval;
    public final ViewHost view;
    public final Provider provider;
    public final Platform platform;

    /**
     * No argument is checked for null.
     */
    public SessionConfig(EventConfig config, boolean bufferEnabled, long pollingInterval, ViewHost view,
            Provider provider, Platform platform) {
        this.config = config;
        this.bufferEnabled = bufferEnabled;
        this.pollingInterval = pollingInterval;
        this.view = view;
        this.provider = provider;
        this.platform = platform;
    }
}
