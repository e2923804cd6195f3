/*
 * Runs the sync-related Android services under Robolectric, each built from an Intent whose extras
 * carry what a caller would send, against a SyncServer started on a free local port before every
 * test. Each test starts the client with Client.start and starts one service. It then polls with
 * Client.await until the outcome shows in the server's recorded requests and issued tokens, the
 * service's token file or the log. The server field is shared by setup, helpers and tests. It is
 * replaced per test and stopped afterwards, and the system property that one test sets is cleared
 * at the same time.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.zenlaro.client.android.app.ZenlaroClientMain41;
import com.zenlaro.client.android.services.AuthTokenService;
import com.zenlaro.client.android.services.UserAuthService;
import com.zenlaro.client.android.services.UserDNService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import app.core.Client;
import app.events.EventMessage;
import app.events.EventState;
import app.events.ExternalEventData;
import server.SyncServer;

/** The sync services, started by Intent as Android starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {
    /**
     * Fresh for every test; the tests read its requests and tokens lists, which the server fills
     * from its own thread while the test polls.
     */
    SyncServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL below must read the bound port back
        // from http.getAddress().
        server = new SyncServer(0, new File("stubs/sync-data.json"));
        // Set before any Client.start so each test's client posts to this server; the proxy test
        // replaces it after starting the client.
        Client.setting("SyncURL", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/sync");
    }

    @After
    public void stopServer() {
        server.stop();
        // Only the external event test sets this property; clearing it here keeps the setting from
        // leaking into later tests in the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Extras come as alternating name, value pairs, e.g. ("loginId", "alice", "password", "x")
     * gives two extras, so their count must be even or extras[i + 1] reads past the array. Only
     * onCreate has run on the returned controller.
     */
    static <T extends Service> ServiceController<T> service(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildService(type, intent).create();
    }

    /**
     * startCommand(0, 1) passes no flags and start id 1, then the created service is returned for
     * the test to inspect.
     */
    static <T extends Service> T start(Class<T> type, String... extras) {
        return service(type, extras).startCommand(0, 1).get();
    }

    /** The token file holds the server's token number i. */
    boolean stored(AuthTokenService service, int i) throws Exception {
        File file = service.getTokenFile();
        return Client.await(() -> server.tokens.size() > i && file.exists()
                && kotlin.io.FilesKt.readText(file, StandardCharsets.UTF_8).equals(server.tokens.get(i)));
    }

    /**
     * The newest entry of the server's log, as "METHOD uri body"; it throws if no request arrived
     * yet.
     */
    String lastRequest() {
        return server.requests.get(server.requests.size() - 1);
    }

    @Test
    public void userAuthTokenIsFetchedAndStored() throws Exception {
        Client.start("-register", "42", "ab12");
        // The password holds a double quote, so the request check below proves the body is
        // JSON-escaped: p"w is sent as "p\"w".
        UserAuthService service = start(UserAuthService.class, "loginId", "alice", "password", "p\"w");
        assertTrue(stored(service, 0));
        assertEquals("POST /auth/user {\"id\": \"alice\",\"password\": \"p\\\"w\"}", lastRequest());
        // 3 * 60 * 60 * 1000 ms is three hours, the interval kept after a successful fetch; the
        // failure test expects one minute instead.
        assertEquals(3 * 60 * 60 * 1000, service.intervalMillis);
    }

    @Test
    public void dnTokenByIdAndByEmail() throws Exception {
        Client.start("-register", "42", "ab12");
        // The second lookup waits for index 1 because the id request already took index 0.
        assertTrue(stored(start(UserDNService.class, "loginId", "bob"), 0));
        // Only the one given extra appears in the body; the server accepts either id or email
        // alone on /auth/dn.
        assertEquals("POST /auth/dn {\"id\": \"bob\"}", lastRequest());
        assertTrue(stored(start(UserDNService.class, "email", "a@b.c"), 1));
        assertEquals("POST /auth/dn {\"email\": \"a@b.c\"}", lastRequest());
    }

    @Test
    public void tokenRequestGoesThroughTheProxySetting() throws Exception {
        // the stand-in server is the proxy; sync.test itself can't be reached
        Client.setting("proxy", "127.0.0.1:" + server.http.getAddress().getPort());
        Client.start("-register", "42", "ab12");
        Client.setting("SyncURL", "http://sync.test/sync");
        assertTrue(stored(start(AuthTokenService.class), 0));
        // The absolute URI shows the request reached the server as a proxy request, with the token
        // URL on SyncURL's host; nothing follows the trailing space because /auth/token takes no
        // fields.
        assertEquals("POST http://sync.test/auth/token ", lastRequest());
    }

    @Test
    public void errorAnswerLeavesNoToken() throws Exception {
        Client.start("-register", "42", "ab12");
        // An empty password fails the server's non-empty field check, so it answers 401 and no
        // token is issued.
        UserAuthService service = start(UserAuthService.class, "loginId", "alice", "password", "");
        // The failure, like a token, arrives asynchronously, so the test waits for the service's
        // first log entry.
        assertTrue(Client.await(() -> !ShadowLog.getLogsForTag("UserAuthService").isEmpty()));
        assertEquals("Couldn't fetch the auth token. HTTP 401", ShadowLog.getLogsForTag("UserAuthService").get(0).msg);
        assertFalse(service.getTokenFile().exists());
        // After the failure the interval is 60 * 1000 ms, one minute, rather than the three hours
        // kept after success.
        assertEquals(60 * 1000, service.intervalMillis);
    }

    @Test
    public void foregroundNotificationIsShown() throws Exception {
        ServiceController<ForegroundService> controller = service(ForegroundService.class).startCommand(0, 1);
        ForegroundService service = controller.get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // The notification posted under 5487 must also be the one the service went to the
        // foreground with.
        Notification notification = shadowOf(manager).getNotification(5487);
        assertEquals(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals("Zenlaro", manager.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals("Zenlaro", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("External Service is active", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Destroying the service must end the thread behind its looper; join waits up to two
        // seconds so a slow shutdown doesn't fail the liveness check.
        controller.destroy();
        service.looper.getThread().join(2000);
        assertFalse(service.looper.getThread().isAlive());
    }

    /**
     * Records each event as "type source json" and stays the active state by returning itself, so
     * every later event is recorded too.
     */
    static class Listening extends EventState {
        final List<String> events = new ArrayList<>();

        @Override
        public EventState onEvent(int type, EventMessage message) {
            // The cast assumes each event reaching this state carries ExternalEventData; any other
            // payload would throw here.
            ExternalEventData data = (ExternalEventData) message.getData();
            events.add(type + " " + data.evtSrcID + " " + data.json);
            return this;
        }
    }

    @Test
    public void externalEventReachesTheEventProcessor() throws Exception {
        // Set before Client.start so the client starts with it in force; stopServer clears it
        // again.
        System.setProperty("robolectric.bindRealServices", "true");
        ZenlaroClientMain41 client = Client.start();
        Listening state = new Listening();
        // Submitting the listener to the session's executor makes it the state that receives the
        // external event.
        client.session.executor.submit(state);
        // callerAppID is the client's own package name; the JSON's externalEventId 7 comes back as
        // the event's source id.
        ServiceController<EchoEventService> plugin = service(EchoEventService.class,
                "JSON", "{\"externalEventId\":7,\"text\":\"hi\"}", "callerAppID", client.getPackageName());
        List<Integer> answers = new ArrayList<>();
        // Set before startCommand so the reply has a target; its handler on the main looper
        // records each reply's arg1.
        plugin.get().replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), m -> answers.add(m.arg1)));
        plugin.startCommand(0, 1);
        assertTrue(Client.await(() -> !answers.isEmpty()));
        assertEquals(List.of(1), answers);
        // The event arrives with type 249, source 7 and the JSON text unchanged.
        assertEquals(List.of("249 7 {\"externalEventId\":7,\"text\":\"hi\"}"), state.events);
        // A second start without callerAppID carries no assertion: it only has to run without
        // throwing.
        start(EchoEventService.class, "JSON", "{\"externalEventId\":8}");
    }
}
