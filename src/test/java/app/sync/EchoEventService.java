/*
 * Overrides onEvent to hand each received JSON event, unchanged, to sendEvent.
 */
package app.sync;

import org.json.JSONObject;

/** A plug-in's service: it sends the event it was started with on to the client that started it. */
public class EchoEventService extends ExternalEventService {
    @Override
    public void onEvent(JSONObject event) {
        sendEvent(event);
    }
}
