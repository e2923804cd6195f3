/*
 * Runs one sync as a state. enter builds a JSON body and posts it with Volley. The answer or error
 * comes back on Volley's callbacks, which pass it to the executor as event 235 or 236, tagged with
 * the generation captured in enter. onEvent then stores the answer or turns the failure into an
 * error text, and showError pushes the error screen at once through the view. error is set only by
 * showError and decides whether back leads to failure or cancel.
 */
package app.actions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.SyncConfig;
import app.core.AppContext;
import app.core.DataProvider;
import app.events.ActionEvent;
import app.events.EventMessage;
import app.events.EventState;
import app.manager.Controller;
import app.manager.ManagerFactory;
import app.model.BaseModel;
import app.model.TextModel;
import app.text.DataUtils;

/**
 * Syncs with the server at the "SyncURL" setting: posts the registered id and key, the
 * installation id and the feature codes, stores the category tree, movelets and customizations of
 * the answer and goes to the success state. A failure is shown until back, which goes to the
 * failure state; back while the sync runs goes to the cancel state. Type 16 is silent: it shows no
 * screen while it runs.
 */
public class SyncAction extends EventState implements Response.Listener<String>, Response.ErrorListener {
    public final ManagerFactory managerFactory;
    public final EventState success;
    public final EventState cancel;
    public final ScreenAction failure;
    public final byte type;
    public String url;
    /**
     * Captured in enter and used for every dispatch and view send of this sync.
     */
    public int generation;
    /**
     * A queue made for this one request. Each callback stops it once the single answer has
     * arrived.
     */
    public RequestQueue queue;
    public String error;

    public SyncAction(ManagerFactory managerFactory, EventState success, EventState cancel, ScreenAction failure,
            byte type, boolean flag, Object data, int first, int second, boolean flag2) {
        this.managerFactory = managerFactory;
        this.success = success;
        this.cancel = cancel;
        this.failure = failure;
        this.type = type;
    }

    @Override
    public EventState enter() throws Exception {
        Controller controller = managerFactory.controller;
        AppContext app = AppContext.getInstance();
        url = ((DataProvider) app.dataProvider).getString("SyncURL", null);
        generation = managerFactory.executor.getGeneration();
        SyncConfig syncConfig = managerFactory.config.syncConfig;
        // The registered user and start time go into the shared SyncConfig before the request is
        // sent, for the token requests to read.
        syncConfig.userId = controller.registeredId;
        syncConfig.syncStartTime = System.currentTimeMillis();
        // The body is serialized once here, and the subclass's getBody returns these bytes, since
        // StringRequest posts no body unless getBody is overridden. The installation id falls back
        // to 0 when slot 1 is empty.
        final byte[] body = new JSONObject().put("id", controller.registeredId)
                .put("key", DataUtils.toHexLong(controller.registeredKey))
                .put("installation", managerFactory.storage.getLong(1, 0L))
                .put("features", new JSONArray(app.client.featureCodes)).toString().getBytes("UTF-8");
        StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            public byte[] getBody() {
                return body;
            }
        };
        // Caching is turned off so every sync reaches the server.
        request.setShouldCache(false);
        queue = Volley.newRequestQueue(app.context, null);
        queue.add(request);
        return this;
    }

    public void onResponse(String response) {
        queue.stop();
        managerFactory.executor.dispatch(generation, 235, new ActionEvent(response));
    }

    public void onErrorResponse(VolleyError e) {
        queue.stop();
        managerFactory.executor.dispatch(generation, 236, new ActionEvent(e));
    }

    @Override
    public Boolean batchOnEvent() {
        return Boolean.TRUE;
    }

    @Override
    public EventState onEvent(int type, EventMessage message) throws Exception {
        if (type == 235) {
            JSONObject answer;
            JSONObject tree;
            try {
                // A body that is not JSON, or that has no "tree" object, becomes an error screen
                // and nothing is stored.
                answer = new JSONObject((String) message.getData());
                tree = answer.getJSONObject("tree");
            } catch (Exception e) {
                return showError("Bad answer: " + e.getMessage());
            }
            // The tree is stored as text and the movelets are replaced as a whole. A missing
            // "movelets" array leaves that table empty, because putMovelets deletes first.
            managerFactory.storage.putText("tree", tree.toString());
            managerFactory.storage.putMovelets(answer.optJSONArray("movelets"));
            JSONObject customizations = answer.optJSONObject("customizations");
            if (customizations != null) {
                for (Iterator<String> keys = customizations.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Customization key "5" goes to slot 105. A key that is not an integer throws
                    // NumberFormatException out of onEvent, after the tree and movelets are
                    // already stored.
                    managerFactory.storage.putLong(100 + Integer.parseInt(key), customizations.getLong(key));
                }
            }
            // Reloads the list from the stored tree so the success state sees the new categories.
            managerFactory.list.load(true, false);
            return success;
        }
        if (type == 236) {
            VolleyError e = (VolleyError) message.getData();
            // With no HTTP response the text is the cause, or the error itself. With a response it
            // is the status and body, for example "HTTP 500 " followed by the server's text.
            return showError(e.networkResponse == null ? String.valueOf(e.getCause() != null ? e.getCause() : e)
                    : "HTTP " + e.networkResponse.statusCode + " " + new String(e.networkResponse.data, "UTF-8"));
        }
        if (type == 241) {
            // Back before any error means the user gave up while waiting.
            return error != null ? failure : cancel;
        }
        return this;
    }

    public EventState showError(String text) {
        error = "Sync with " + url + " failed: " + text;
        managerFactory.view.send(generation, 2, getOutEventData(), managerFactory.executor);
        return this;
    }

    @Override
    public int getOutEventId() {
        // A type with bit 16 set, such as 16 or 17, gives out event 0 and is silent. Any other
        // type gives 2, a text screen, so type 1 from the category screen is shown.
        return (type & 16) != 0 ? 0 : 2;
    }

    @Override
    public BaseModel getOutEventData() {
        return error != null ? new TextModel("Sync failed", error) : new TextModel("Sync", "Synchronizing with " + url);
    }
}
