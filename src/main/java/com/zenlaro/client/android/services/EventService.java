/*
 * Turns messages from bound clients into events. The Messenger's handler runs handleMessage on the
 * main thread, one message at a time. Each message marks its source id as seen, is dispatched at
 * the processor's current generation, and gets the result as a reply.
 */
package com.zenlaro.client.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import app.core.AppContext;
import app.events.ActionEvent;
import app.events.EventProcessor;
import app.events.ExternalEventData;

/**
 * The receiving side of a plug-in's ExternalEventService, bound with the action
 * com.zenlaro.client.android.EXT_EVENT. Each message (what = the plug-in's event source id,
 * arg1 = its event id, "JSON" = the event) goes into the running EventProcessor as an external
 * event of type 249, handled at once; the sender gets the dispatch result back in arg1.
 */
public class EventService extends Service {
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));

    public boolean handleMessage(Message msg) {
        EventProcessor processor = AppContext.getInstance().client.session.executor;
        processor.addSeenId(msg.what);
        int result = processor.dispatch(processor.getGeneration(), 249, new ActionEvent(
                new ExternalEventData(msg.what, msg.arg1, (byte) 1, msg.getData().getString("JSON"))));
        try {
            // The reply's what repeats the source id and its arg1 carries the result; a message
            // without replyTo throws here and is only logged.
            msg.replyTo.send(Message.obtain(null, msg.what, result, 0));
        } catch (Exception ex) {
            Log.e("EventService", "Couldn't answer the external event. " + ex);
        }
        // True tells the Handler that the message was consumed.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
