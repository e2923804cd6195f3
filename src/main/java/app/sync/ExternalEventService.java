/*
 * A base foreground service that receives a JSON event from another app and replies to it over
 * Messenger. onStartCommand parses the JSON extra, records the source id, and binds to the
 * caller's event service in the package named by callerAppID. Once the bind completes,
 * BoundServiceConnection stores the remote Messenger and calls the subclass's onEvent, which
 * answers through sendEvent. onDestroy marks the service destroyed, which silences later replies,
 * and then unbinds.
 */
package app.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExternalEventService extends ForegroundService {

    /**
     * replyMessenger travels in every outgoing message as replyTo; remoteMessenger is set when the
     * bind completes and cleared on disconnect.
     */
    public Messenger replyMessenger = null, remoteMessenger = null;
    public ServiceConnection serviceConnection;
    public String jsonPayload = "";
    public JSONObject eventJson;
    public int eventSourceId = 0;
    /**
     * Set in onDestroy so that any later sendEvent call returns at once.
     */
    public boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends a response back to the calling app. Subclasses call this method once the
     * JSONObject is ready to be sent.
     *
     * @param jsonObject The JSONObject containing the response to be sent back to the caller.
     */
    public void sendEvent(JSONObject jsonObject) {
        if (destroyed)
            return;

        try {
            Bundle bundle = new Bundle();
            bundle.putString("JSON", jsonObject.toString());

            Message reply = Message.obtain();
            // what carries the source id from the start intent so the caller can match the reply;
            // arg1 keeps only the low 32 bits of the current time in milliseconds.
            reply.what = eventSourceId;
            reply.arg1 = (int) System.currentTimeMillis();
            reply.replyTo = replyMessenger;
            reply.setData(bundle);

            // If the bind has not completed or was lost, remoteMessenger is null, and the
            // resulting exception is caught and logged here rather than thrown.
            remoteMessenger.send(reply);
        } catch (Exception ex) {
            Log.e("ExternalService", ex.getMessage());
        }
    }

    // Incoming messages.
    public class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Messages that the remote side sends back to replyMessenger arrive here.
            int eventId = message.arg1;
        }
    }

    public class BoundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger is stored before onEvent runs, so a subclass can call sendEvent from
            // inside onEvent.
            remoteMessenger = new Messenger(service);

            // Execute abstract onEvent as subclasses defined.
            onEvent(eventJson);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteMessenger = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceConnection = new BoundServiceConnection();
        // The handler is created without a Looper, so it uses the Looper of the thread running
        // onCreate; serviceConnection must exist before onStartCommand binds with it.
        replyMessenger = new Messenger(new IncomingMessageHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // eventJson is non-null only after a payload was parsed, which is the only path that
        // reaches bindService.
        try {
            // Unbind from the client Service used to send message request.
            if (eventJson != null)
                unbindService(serviceConnection);
        } catch (Exception ex) {
            Log.e("ExternalService", "Exception in onDestroy: " + ex);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Store JSON payload for further job as needed; process only if present.
        if (intent != null && (jsonPayload = intent.getStringExtra("JSON")) != null) {
            try {
                // Get the object.
                eventJson = new JSONObject(jsonPayload);

                // Safely retrieve the event id (to reply to the same id later on).
                if (eventJson.has("evtSrcId")) {
                    // When both keys are present, externalEventId overrides evtSrcId because it is
                    // read second.
                    eventSourceId = eventJson.getInt("evtSrcId");
                }
                // Safely retrieve the event id (to reply to the same id later on).
                if (eventJson.has("externalEventId")) {
                    eventSourceId = eventJson.getInt("externalEventId");
                }
                // Bind to the caller's event service; onEvent runs from onServiceConnected.
                String callerAppID = intent.getStringExtra("callerAppID");
                Intent eventService = new Intent("com.zenlaro.client.android.EXT_EVENT");
                // setPackage limits the implicit intent to the caller's own package, taken from
                // the callerAppID extra.
                eventService.setPackage(callerAppID);
                bindService(eventService, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (JSONException | IllegalArgumentException e) {
                Log.e("ExternalService", "Exception: " + e.toString());
            }
        }
        // The base class then posts startId to its worker thread; this runs whether or not a
        // payload was present.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * All subclasses which extend the {@link ExternalEventService} shall override this method.
     * It is called once the connection to the caller's event service is established.
     *
     * @param jsonObject The JSONObject itself containing all the data of incoming External Event.
     */
    public abstract void onEvent(JSONObject jsonObject);
}
