/*
 * A concrete Session that passes its config and listener straight to Session.
 */
package com.zenlaro.client.android.session;

import com.movilitas.zenlaro.client.session.SessionListener;

public class DefaultSession extends Session {
    public DefaultSession(SessionConfig config, SessionListener listener) {
        super(config, listener);
    }
}
