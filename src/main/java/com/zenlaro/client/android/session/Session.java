/*
 * Passes a SessionConfig's parts to the StartupDelegate constructor in the order it takes them;
 * the current field is public, starts null, and nothing here assigns it.
 */
package com.zenlaro.client.android.session;

import com.movilitas.zenlaro.client.session.SessionListener;

import app.actions.CategoryAction;
import app.events.StartupDelegate;

/**
 * A client session: the start-up delegate, and the category the user is at.
 */
public abstract class Session extends StartupDelegate {
    public CategoryAction current;

    public Session(SessionConfig c, SessionListener listener) {
        super(c.config, c.bufferEnabled, c.pollingInterval, c.view, c.provider, listener, c.platform);
    }
}
