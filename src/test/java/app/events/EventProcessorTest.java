/*
 * Tests the event processor by submitting a Probe state that records the events it receives and
 * can throw or ask for retries. dispatch returns 1 when it accepts an event, 0 when the event is
 * throttled or an ordinary event is stale, and a negative code for external events it can't take.
 * Between dispatches the tests sleep 150 ms to get past the throttle interval. An ordinary event
 * reaches the state only with the processor's current generation.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.Client;
import app.model.BaseModel;
import app.model.TextModel;

@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {
    ZenlaroClientMain41 activity;
    EventProcessor processor;
    Probe probe = new Probe();

    /** A state that records its events. */
    static class Probe extends EventState {
        /**
         * Uses Vector, a synchronized list, because some events arrive through the processor while
         * the test thread is polling.
         */
        final List<Object> events = new Vector<>();
        Integer[] retries;
        RuntimeException failure;

        @Override
        public EventState onEvent(int type, EventMessage message) {
            // Records the bare type, or type:data when the message carries data, e.g. 232:typed.
            events.add(message == null || message.getData() == null ? type : type + ":" + message.getData());
            if (failure != null) {
                // Throws after recording, so a failing event still appears in events.
                throw failure;
            }
            return this;
        }

        @Override
        public int getOutEventId() {
            return 2;
        }

        @Override
        public BaseModel getOutEventData() {
            return new TextModel("Probe", "");
        }

        @Override
        public Integer[] getRetryDelays() {
            return retries;
        }
    }

    @Before
    public void startWithProbe() throws Exception {
        activity = Client.start();
        processor = activity.session.executor;
        // Lets the throttle interval pass, so the first dispatch in a test isn't throttled.
        Thread.sleep(150);
    }

    int generation() {
        return processor.getGeneration();
    }

    @Test
    public void throttlesEventsWithinThePollingIntervalAndDropsStaleOnes() throws Exception {
        processor.submit(probe);
        assertEquals(1, processor.dispatch(generation(), 100, null));
        // 101 comes right after 100 and is throttled.
        assertEquals(0, processor.dispatch(generation(), 101, null));
        Thread.sleep(150);
        // A generation one below the current one is stale and is refused.
        assertEquals(0, processor.dispatch(generation() - 1, 102, null));
        Thread.sleep(150);
        assertEquals(1, processor.dispatch(generation(), 103, null));
        assertEquals(List.of(100, 103), probe.events);
    }

    @Test
    public void retriesWithTheSmallestDelayAndTheScreensLastInput() throws Exception {
        // From these delays the test expects a single retry event 232 that carries the screen's
        // last message, typed.
        probe.retries = new Integer[] {null, 300, 50, 50};
        activity.screen.message = new ActionEvent("typed");
        processor.submit(probe);
        assertTrue(Client.await(() -> probe.events.contains("232:typed")));
        assertEquals(1, probe.events.size());
    }

    @Test
    public void aFailingStateShowsAnErrorReportAndTheNextEventEndsTheClient() throws Exception {
        probe.failure = new IllegalStateException("boom");
        processor.submit(probe);
        // The event is accepted even though the state throws; the error then shows as a report
        // screen.
        assertEquals(1, processor.dispatch(generation(), 100, null));
        assertTrue(Client.await(() -> Client.text(activity).startsWith("Error\n\nERR000: boom")));
        Thread.sleep(150);
        processor.dispatch(generation(), 100, null);
        assertTrue(Client.await(activity::isFinishing));
        // After the client ends, the generation is Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, generation());
    }

    @Test
    public void externalEventsNeedARegisteredSourceAndQueueByType() throws Exception {
        processor.submit(probe);
        // Plain data on type 249 gets -3; external data from source 7 gets -2 until addSeenId
        // registers that source.
        assertEquals(-3, processor.dispatch(generation(), 249, new ActionEvent("x")));
        assertEquals(-2, processor.dispatch(generation(), 249, new ActionEvent(new ExternalEventData(7, 1, (byte) 1, "{}"))));
        processor.addSeenId(7);
        assertEquals(1, processor.dispatch(generation(), 249, new ActionEvent(new ExternalEventData(7, 1, (byte) 0, "{a}"))));
        assertEquals(1, processor.dispatch(generation(), 249, new ActionEvent(new ExternalEventData(7, 2, (byte) 2, "{b}"))));
        assertTrue(Client.await(() -> probe.events.size() == 2));
        assertTrue(probe.events.toString(), probe.events.get(1).toString().endsWith("evtID=2, evtType=2, json={b}"));
    }

    static ActionEvent external(int id, String json) {
        return new ActionEvent(new ExternalEventData(7, id, (byte) 1, json));
    }

    /** Whether the call comes back within two seconds. */
    static boolean returns(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        // A daemon thread, so a call that never returns doesn't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        thread.join(2000);
        return !thread.isAlive();
    }

    @Test
    public void aStaleOrFailedEventFreesTheProcessorForTheNextExternalEvent() throws Exception {
        processor.submit(probe);
        processor.addSeenId(7);
        int current = generation();
        // A stale external event is still answered with 1 but never reaches the probe.
        assertEquals(1, processor.dispatch(current - 1, 249, external(1, "{stale}")));
        assertTrue(returns(() -> processor.dispatch(current, 249, external(2, "{a}"))));
        probe.failure = new IllegalStateException("boom");
        // The probe records {b} and then throws; the dispatch must still return.
        assertTrue(returns(() -> processor.dispatch(current, 249, external(3, "{b}"))));
        assertTrue(returns(() -> processor.dispatch(current, 249, external(4, "{c}"))));
        assertTrue(Client.await(activity::isFinishing));
        // Only {a} and {b} were recorded: the stale event was dropped, and {c} came after the
        // failure ended the client.
        assertEquals(2, probe.events.size());
    }
}
