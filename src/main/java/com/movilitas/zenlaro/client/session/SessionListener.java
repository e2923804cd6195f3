package com.movilitas.zenlaro.client.session;

import app.events.Listener;

/**
 * Told when the session ends; it sits at the bottom of the start-up task stack.
 */
public interface SessionListener extends Listener {
}
