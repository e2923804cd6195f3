/*
 * Checks the client's register and sync switches end to end against a local stub server that
 * answers from stubs/sync-data.json and records each request. Each test starts the client with
 * command-line switches and then waits on the screen's state or text; shownPath and failed wrap
 * those waits.
 */
package app.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.Client;
import app.model.TextModel;
import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncActionTest {
    SyncServer server;
    String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back so that SyncURL
        // points at this server.
        server = new SyncServer(0, new File("stubs/sync-data.json"));
        url = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/sync";
        Client.setting("SyncURL", url);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String[] shownPath(ZenlaroClientMain41 activity) throws Exception {
        // Waits until a category screen is the current state, then returns its path segments; a
        // sync that keeps the tree leaves this path empty.
        assertTrue(Client.await(() -> Client.state(activity) instanceof CategoryScreenAction));
        return ((CategoryScreenAction) Client.state(activity)).action.path.segments;
    }

    static boolean failed(ZenlaroClientMain41 activity, String error) throws Exception {
        return Client.await(() -> Client.text(activity).contains(error));
    }

    @Test
    public void registerSyncsAndOpensTheRequestedCategory() throws Exception {
        ZenlaroClientMain41 activity = Client.start("-registercategory", "42", "AB12", "orders", "open");
        assertArrayEquals(new String[] {"orders", "open"}, shownPath(activity));
        assertEquals(42, activity.session.controller.registeredId);
        String request = server.requests.get(0);
        // Shows that the key arrives lowercased although it was given as AB12, with the id as a
        // number and a features list beginning 0, 1, 2.
        assertTrue(request, request.startsWith("POST /sync {\"id\":42,\"key\":\"ab12\",\"installation\":0,\"features\":[0,1,2"));
        // the next start keeps the customization the sync gave
        Client.start();
        // Checks that a preference stored by the sync is still there after a fresh start with no
        // switches.
        assertEquals(1, activity.getSharedPreferences("l_2", 0).getInt("4", 0));
    }

    @Test
    public void registerExecuteShowsTheSyncedMovelet() throws Exception {
        ZenlaroClientMain41 activity = Client.start("-registerexecute", "42", "ab12", "9");
        assertTrue(Client.await(() -> Client.text(activity).startsWith("Stock count")));
        ZenlaroClientMain41 force = Client.start("-registerexecuteforce", "42", "ab12", "10");
        assertTrue(Client.await(() -> Client.text(force).startsWith("Monthly report")));
    }

    @Test
    public void registeredSyncsKeepTheTree() throws Exception {
        Client.start("-register", "42", "ab12");
        assertEquals(0, shownPath(Client.start("-registersyncsilent", "42", "ab12")).length);
        assertEquals(0, shownPath(Client.start("-sync")).length);
        assertEquals(0, shownPath(Client.start("-syncsilent")).length);
        assertArrayEquals(new String[] {"stock"}, shownPath(Client.start("-registercategoryforce", "42", "ab12", "stock")));
        // Five starts each send one request, so the silent and the plain sync switches also reach
        // the server.
        assertEquals(5, server.requests.size());
    }

    @Test
    public void failuresAreShownUntilBackTakesTheFailurePath() throws Exception {
        ZenlaroClientMain41 unknown = Client.start("-register", "43", "ab12");
        // The stub refuses the unknown id 43 with HTTP 403, and the client shows the status and
        // body.
        assertTrue(failed(unknown, "failed: HTTP 403 {\"error\": \"unknown registration\"}"));
        // Key code 4 is the back key; after a refused registration, back ends the client.
        unknown.onKeyDown(4, null);
        assertTrue(Client.await(unknown::isFinishing));

        // Nothing listens on port 1, so the connection is refused.
        Client.setting("SyncURL", "http://127.0.0.1:1/sync");
        ZenlaroClientMain41 unreachable = Client.start("-sync");
        assertTrue(failed(unreachable, "ConnectException"));
        unreachable.onKeyDown(4, null);
        // After an unreachable sync, back leads to a category screen with an empty path instead of
        // ending the client.
        assertEquals(0, shownPath(unreachable).length);

        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with a body that is not sync data, which the client reports as a bad answer.
        bad.createContext("/", exchange -> SyncServer.answer(exchange, 200, "<html>"));
        bad.start();
        Client.setting("SyncURL", "http://127.0.0.1:" + bad.getAddress().getPort() + "/sync");
        assertTrue(failed(Client.start("-sync"), "Bad answer"));
        bad.stop(0);
    }

    @Test
    public void syncShowsItsProgressUnlessSilent() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler never answers, so each sync stays pending while the screen is read.
        slow.createContext("/", exchange -> { });
        slow.start();
        Client.setting("SyncURL", "http://127.0.0.1:" + slow.getAddress().getPort() + "/sync");
        assertTrue(Client.text(Client.start("-sync")).startsWith("Sync\n\nSynchronizing with http://127.0.0.1:"));
        // The silent switch shows no text during the same pending sync.
        assertEquals("", Client.text(Client.start("-syncsilent")));
        slow.stop(0);
    }

    @Test
    public void backWhileSyncingCancels() throws Exception {
        ZenlaroClientMain41 activity = Client.start("-register", "42", "ab12");
        SyncAction sync = new SyncAction(activity.session.managerFactory, new ScreenAction(0, activity.session.managerFactory),
                new InfoAction(activity.session.managerFactory, null, false), null, (byte) 1, false, null, -1, -1, false);
        activity.session.executor.submit(sync);
        // Gives the submitted sync time to start before the event arrives.
        Thread.sleep(150);
        // Dispatches event 241 under the executor's current generation while the sync is running.
        // The test then expects the info action as the state and a text model as the sync's
        // output.
        activity.session.executor.dispatch(activity.session.executor.getGeneration(), 241, null);
        assertTrue(Client.state(activity) instanceof InfoAction);
        assertTrue(sync.getOutEventData() instanceof TextModel);
    }
}
