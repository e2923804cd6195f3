/*
 * Drives an event state machine. Events enter through dispatch, which throttles, buffers, queues
 * or forwards them, and dispatchInternal feeds them to the current EventState. transitionTo
 * follows the state returned by onEvent through enter() until a state settles. A generation
 * counter stamps delayed tasks and rises on every state entry, so older events are dropped as
 * stale; Integer.MAX_VALUE marks the processor finished. Writes to the internal model happen
 * inside batches that errors roll back.
 */
package app.events;

import app.bridge.NativeModel;
import app.category.ScreenMetrics;
import app.category.ScreenTask;
import app.errors.EventException;
import app.exec.TaskRunner;
import app.model.BaseModel;
import app.payload.MetaData;
import app.payload.Payload;
import app.report.ErrorReport;
import app.store.InternalModel;
import app.tracking.SeenIds;

import java.util.Objects;
import java.util.Vector;

public class EventProcessor implements EventSink, Listener {
    public final NativeModel nativeModel;

    public final Listener listener;

    /**
     * Stays null until submit installs a state; while it is null, events reaching dispatchInternal
     * are dropped.
     */
    public EventState state;

    public final boolean bufferEnabled;

    public final Delegate delegate;

    public volatile TimeoutTask timeoutTask;

    public final EventConfig config;

    public final EventExecutor executor;

    public final long jobPollingInterval;

    public final InternalModel internalModel;

    public volatile SeenIds seenIds;

    public final StartupDelegate errorHandler;

    /**
     * Delayed tasks carry the value from when they were created; Integer.MAX_VALUE means no more
     * events are accepted.
     */
    public int generation = 0;

    /**
     * Throttled event types arriving at or before this time are dropped, and each throttled
     * arrival moves it to now plus jobPollingInterval.
     */
    public volatile long deadline = 0;

    /**
     * External events waiting to be drained one per type 234 event; cleared on every state change.
     */
    public volatile Vector<ExternalEventData> queue;

    /**
     * Set while an event of type 234, 235, 236, 244 or 249 is handled; cleared by transitionTo, by
     * the early returns of dispatchInternal and on errors.
     */
    public volatile boolean busy;

    /**
     * The single outstanding delayed dispatch; scheduling a new one cancels the previous one.
     */
    public DelayedDispatch pendingTask;

    /**
     * True while an internal model batch is open and still needs a commit or a rollback.
     */
    public boolean batching = false;

    /**
     * Set during a queue drain so new queued arrivals do not start another drain.
     */
    public volatile boolean dispatching;

    /**
     * Set by handleError; the next event after a failure ends processing, and submit clears it.
     */
    public boolean failed = false;

    public EventProcessor(Listener listener, Delegate evtSvcDispatcher, StartupDelegate errorHandler, EventConfig evtSvcConfig, boolean bufferEnabled, long jobPollingInterval, InternalModel internalModel, NativeModel nativeModel) throws Exception {
        this.bufferEnabled = bufferEnabled;
        this.jobPollingInterval = jobPollingInterval;
        Objects.requireNonNull(evtSvcConfig);
        this.executor = evtSvcConfig.executor;
        this.config = evtSvcConfig;
        this.internalModel = internalModel;
        // the passed native model is not used
        this.nativeModel = null;
        this.listener = listener;
        this.delegate = evtSvcDispatcher;
        this.errorHandler = errorHandler;
        this.seenIds = new SeenIds();
        this.queue = new Vector<>();
        this.dispatching = false;
        this.busy = false;
    }

    /**
     * Handles one event under the lock. It claims the busy flag and drops events for a finished,
     * stateless, failed or stale processor. Otherwise it passes the event to the state and follows
     * the resulting transition.
     */
    public synchronized void dispatchInternal(int iDIn, int evtTypeIn, EventMessage message) {
        // Type 0 only refreshes the throttle deadline.
        if (evtTypeIn == 0) {
            if (shouldUpdateDeadline(evtTypeIn)) {
                this.deadline = System.currentTimeMillis() + this.jobPollingInterval;
            }
            Objects.requireNonNull(this.delegate);
            return;
        }
        try {
            if (this.generation == Integer.MAX_VALUE) {
                return;
            }
            switch (evtTypeIn) {
                case 235:
                case 236:
                case 244:
                    this.busy = true;
                    break;
                case 234:
                case 249:
                    // Types 234 and 249 wait in 50 ms sleeps until busy is cleared, then claim it.
                    while (this.busy) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    this.busy = true;
                    break;
                default:
                    break;
            }
            if (this.state != null && this.state.isTraced()) {
                Objects.requireNonNull(this.delegate);
            }
            // After a failure, the next event bumps the generation, making pending tasks stale,
            // and ends processing through the listener.
            if (this.failed) {
                this.generation++;
                this.listener.onDone();
                return;
            } else if (this.state == null) {
                this.busy = false;
                return;
            } else if (evtTypeIn < 250 && this.generation != iDIn && !this.state.acceptsStaleEvents()) {
                this.busy = false;
                return;
            } else {
                // An external event leaves a scheduled retry in place; any other event cancels it.
                if (evtTypeIn != 249) {
                    cancelPending();
                }
                updateBatching(this.state.batchOnEvent());
                EventState nextState = this.state.onEvent(evtTypeIn, message);
                // Type 252 applies the transition without forwarding and then finishes the
                // processor.
                boolean clearAfterSend = evtTypeIn == 252;
                transitionTo(nextState, clearAfterSend);
                endBatch();
                if (clearAfterSend) {
                    this.generation = Integer.MAX_VALUE;
                    this.listener.onDone();
                }
            }
        } catch (Exception ex) {
            // Busy is released before reporting, so waiting 234 and 249 events can proceed.
            this.busy = false;
            handleError(evtTypeIn, message, ex);
        } finally {
            // Runs on every path, including the early returns for a finished or failed processor.
            if (shouldUpdateDeadline(evtTypeIn)) {
                this.deadline = System.currentTimeMillis() + this.jobPollingInterval;
            }
            Objects.requireNonNull(this.delegate);
        }
    }

    /**
     * Sends the state's outgoing event through the delegate, stamped with the current generation.
     * An out id of 0 means there is nothing to send, and send failures are wrapped with code 3.
     */
    public final void sendEvent(EventState model) {
        if (this.nativeModel != null) {
            this.nativeModel.sync();
        }
        int evtIDOut = model.getOutEventId();
        BaseModel evtDataON = model.getOutEventData();
        if (evtIDOut != 0) {
            try {
                ((ScreenMetrics) this.delegate).send(this.generation, evtIDOut, evtDataON, this);
            } catch (Exception e) {
                throw new EventException((short) 3, evtIDOut + "/" + evtDataON, e, (byte) 4);
            }
        }
    }

    /**
     * Re-entering the current state only re-forwards it; each new state replaces the old one, and
     * its enter() result decides whether to go on. Example: B's enter returns C, and C's enter
     * returns C, so the generation rises by two and C's out event is sent. noForward suppresses
     * sending, posting and, unless enter() returns null, retries.
     */
    public final void transitionTo(EventState model, boolean noForward) {
        EventState curState = model;
        try {
            while (curState != null) {
                if (curState == this.state) {
                    MetaData metaData = this.state.getMetaData();
                    if (this.state.isForwarding()) {
                        cancelPending();
                        if (!noForward) {
                            if (metaData != null) {
                                ScreenMetrics evtSvcDispatcher = (ScreenMetrics) this.delegate;
                                synchronized (evtSvcDispatcher) {
                                    // The metadata is posted as a ScreenTask to the host handler;
                                    // without metadata, busy is released instead.
                                    evtSvcDispatcher.host.handler.post(new ScreenTask(evtSvcDispatcher, metaData, this));
                                }
                            } else {
                                this.busy = false;
                            }
                            scheduleNextRetry();
                            return;
                        }
                        return;
                    }
                    this.busy = false;
                    return;
                } else if (curState == this.state) {
                    return;
                } else {
                    // Leaving the old state releases it, drops the drain task and queued external
                    // events, and bumps the generation so earlier tasks become stale.
                    if (this.state != null) {
                        this.state.release();
                    }
                    this.busy = false;
                    if (this.timeoutTask != null) {
                        this.timeoutTask.active = false;
                        this.timeoutTask = null;
                    }
                    this.queue.clear();
                    this.state = curState;
                    cancelPending();
                    this.generation++;
                    updateBatching(curState.batchOnEnter());
                    if (curState.resetsSeenIds()) {
                        this.seenIds.pending.clear();
                        this.seenIds.ids.clear();
                    }
                    EventState nextModel = curState.enter();
                    if (nextModel != curState) {
                        curState = nextModel;
                    } else if (!noForward) {
                        sendEvent(curState);
                        scheduleNextRetry();
                        return;
                    } else {
                        return;
                    }
                }
            }
            // Reached when enter() returns null; retries then come from the last state installed.
            scheduleNextRetry();
        } catch (Exception ex) {
            throw new EventException((short) 2, curState + "/" + this.state, ex, (byte) 4);
        }
    }

    /**
     * Picks the smallest non-null retry delay, and its slot index plus 230 is the event type.
     * Example: delays [null, 500, 200, 200] give slot 2 and event 232 after 200 ms, since ties
     * keep the first slot.
     */
    public final void scheduleNextRetry() {
        Integer[] intervals = this.state.getRetryDelays();
        if (intervals != null) {
            int idx = -1;
            int minRetry = Integer.MAX_VALUE;
            for (int i = 0; i < intervals.length; i++) {
                Integer minInterval = intervals[i];
                if (minInterval != null) {
                    int interval = minInterval.intValue();
                    if (interval < minRetry) {
                        minRetry = interval;
                        idx = i;
                    }
                }
            }
            if (idx >= 0) {
                // retry slots map to event types starting at 230
                int evtType = idx + 230;
                // A positive delay runs later with a null message, so the task uses the delegate's
                // current data; zero or a negative delay dispatches at once.
                if (minRetry > 0) {
                    DelayedDispatch t = new DelayedDispatch(this.generation, this, minRetry, evtType, null);
                    cancelPending();
                    this.pendingTask = t;
                    ((TaskRunner) this.executor).submit(t);
                    return;
                }
                dispatchWithCurrentData(this.generation, evtType);
            }
        }
    }

    /**
     * Marks the pending task inactive, so its run returns before dispatching even if it is already
     * sleeping.
     */
    public final void cancelPending() {
        DelayedDispatch task = this.pendingTask;
        if (task != null) {
            task.active = false;
            this.pendingTask = null;
        }
    }

    /**
     * Null leaves the batch as it is; true opens a batch if none is open; false commits an open
     * one.
     */
    public final void updateBatching(Boolean batchReq) throws Exception {
        if (batchReq != null) {
            if (batchReq.booleanValue()) {
                if (!this.batching) {
                    this.internalModel.beginBatch();
                    this.batching = true;
                }
            } else if (this.batching) {
                this.internalModel.commitBatch();
                this.batching = false;
            }
        }
    }

    public final void endBatch() throws Exception {
        if (this.batching) {
            this.internalModel.commitBatch();
            this.batching = false;
        }
    }

    /**
     * Types 234, 235, 236, 244 and 249 are exempt from throttling and leave the deadline alone.
     */
    public final boolean shouldUpdateDeadline(int evtTypeIn) {
        return !(evtTypeIn == 234 || evtTypeIn == 244 || evtTypeIn == 235 || evtTypeIn == 236 || evtTypeIn == 249);
    }

    /**
     * Rolls back any open batch, ignoring rollback failures, then reports and cancels pending
     * work. A second error while already failed ends processing through the listener. Otherwise
     * the processor is marked failed and a report is sent with generation -1 and id 9999.
     */
    public final void handleError(int type, Object data, java.lang.Exception ex) {
        try {
            if (this.batching) {
                this.internalModel.rollbackBatch();
                this.batching = false;
            }
        } catch (Exception ignored) {
        }
        if (this.errorHandler != null) {
            this.errorHandler.reportException(new EventException((short) 2, "State: " + this.state, ex, (byte) 4));
        }
        cancelPending();
        if (this.failed) {
            this.listener.onDone();
            return;
        }
        this.failed = true;
        // An EventException keeps its own codes; any other exception is reported as ERR000 with
        // its class and message.
        if (ex instanceof EventException) {
            ErrorReport report = new ErrorReport((EventException) ex);
            report.title = "Error";
            report.event = "Event: " + type;
            report.state = "State: " + this.state;
            report.addDetail("state=" + this.state + " " + (this.state == null ? null : this.state.getClass().toString()));
            report.addDetail("evtID=" + type);
            if (data != null) {
                report.addDetail("data=" + data.getClass().getName());
            }
            ((ScreenMetrics) this.delegate).send(-1, 9999, report, this);
            return;
        }
        ErrorReport report = new ErrorReport("ERR000", ex.getClass().toString(), ex.getMessage());
        report.title = "Error";
        report.event = "Event: " + type;
        report.state = "State: " + this.state;
        report.addDetail("state=" + this.state + " " + (this.state == null ? null : this.state.getClass().toString()));
        report.addDetail("evtID=" + type);
        if (data != null) {
            report.addDetail("data=" + data.getClass().getName());
        }
        ((ScreenMetrics) this.delegate).send(-1, 9999, report, this);
    }

    /**
     * Installs a state from outside: it clears the failure flag, follows the transition with
     * forwarding and commits any open batch; failures are reported as type 251.
     */
    public synchronized void submit(EventState model) {
        try {
            this.failed = false;
            transitionTo(model, false);
            endBatch();
        } catch (Exception ex) {
            handleError(251, model, ex);
        }
    }

    /**
     * Returns 1 when an event is handled, queued or scheduled, and 0 when it is dropped. It
     * returns -3, -2 or -1 for an external event that lacks ExternalEventData, comes from an
     * unregistered source, or whose source already has an event in progress.
     */
    public int dispatch(int evtIDIn, int evtTypeIn, EventMessage message) {
        if (this.generation == Integer.MAX_VALUE) {
            return 0;
        }
        // events arriving before the polling interval has passed are dropped
        if (shouldUpdateDeadline(evtTypeIn)) {
            long now = System.currentTimeMillis();
            // Example: with a 1000 ms interval and events at t and t+600, the second event finds a
            // deadline of t+1000, is dropped, and pushes the deadline to t+1600.
            boolean throttled = this.deadline >= now;
            this.deadline = now + this.jobPollingInterval;
            if (throttled) {
                return 0;
            }
        }
        if (evtTypeIn == 249) {
            if (message == null || message.getData() == null || !(message.getData() instanceof ExternalEventData)) {
                return -3;
            }
            ExternalEventData externalEventData = (ExternalEventData) message.getData();
            long sourceID = externalEventData.evtSrcID;
            if (!Objects.requireNonNull(this.seenIds).ids.containsKey(sourceID)) {
                Objects.requireNonNull(this.config);
                return -2;
            }
            byte externalType = externalEventData.evtType;
            // Type 0 runs synchronously, and the pending map keeps the same source from
            // re-entering while its event is in progress.
            if (externalType == 0) {
                if (Objects.requireNonNull(this.seenIds).pending.containsKey(sourceID)) {
                    Objects.requireNonNull(this.config);
                    return -1;
                }
                Objects.requireNonNull(this.seenIds).pending.put(sourceID, sourceID);
                dispatchInternal(evtIDIn, evtTypeIn, message);
                Objects.requireNonNull(this.seenIds).pending.remove(sourceID);
                return 1;
            }
            // Type 1 runs at once; other types are queued, and unless a drain is running, a
            // TimeoutTask with no delay starts one.
            if (externalType == 1) {
                dispatchInternal(evtIDIn, evtTypeIn, message);
            } else {
                this.queue.add(externalEventData);
                if (!this.dispatching) {
                    this.timeoutTask = new TimeoutTask(this.generation, this, 0);
                    ((TaskRunner) this.executor).submit(this.timeoutTask);
                }
            }
            return 1;
        }
        // Type 234 drains one queued event as a 249 wrapped in an ActionEvent.
        if (evtTypeIn == 234) {
            ExternalEventData evtData = null;
            if (this.timeoutTask != null) {
                this.timeoutTask.active = false;
                this.timeoutTask = null;
            }
            if (!this.dispatching && !this.queue.isEmpty()) {
                if (!this.queue.isEmpty()) {
                    evtData = this.queue.remove(0);
                }
                this.dispatching = true;
                dispatchInternal(evtIDIn, 249, new ActionEvent(evtData));
                this.dispatching = false;
            }
            // While the queue holds events, another drain is submitted after 100 ms.
            if (!this.queue.isEmpty()) {
                this.timeoutTask = new TimeoutTask(this.generation, this, 100);
                ((TaskRunner) this.executor).submit(this.timeoutTask);
            }
            return 1;
        }
        // With buffering, only 235, 236 and 244 events whose payload type is not 2 or 3 run now;
        // the rest are scheduled with no delay and replace any pending task. For example, payload
        // type 5 becomes 0 and runs now.
        if (this.bufferEnabled) {
            boolean dispatchNow;
            if (evtTypeIn == 235 || evtTypeIn == 236) {
                dispatchNow = true;
            } else if (evtTypeIn == 244) {
                if (message == null) {
                    dispatchNow = true;
                } else {
                    Object payload = message.getData();
                    if (!(payload instanceof Payload)) {
                        dispatchNow = true;
                    } else {
                        byte payloadType = ((Payload) payload).type;
                        if (payloadType != 1 && payloadType != 2 && payloadType != 3) {
                            payloadType = 0;
                        }
                        dispatchNow = payloadType != 2 && payloadType != 3;
                    }
                }
            } else {
                dispatchNow = false;
            }
            if (!dispatchNow) {
                scheduleEvent(evtIDIn, evtTypeIn, message, 0);
                return 1;
            }
        }
        // Unbuffered events must carry the current generation.
        if (evtIDIn != this.generation) {
            return 0;
        }
        dispatchInternal(evtIDIn, evtTypeIn, message);
        return 1;
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Dispatches with the delegate's current message, for retries and for delayed tasks made
     * without a message; type 0 is ignored.
     */
    public synchronized void dispatchWithCurrentData(int evtIDIn, int evtTypeIn) {
        if (evtTypeIn == 0) {
            return;
        }
        try {
            dispatchInternal(evtIDIn, evtTypeIn, ((ScreenMetrics) this.delegate).currentMessage());
        } catch (Exception ex) {
            handleError(evtTypeIn, null, ex);
        }
    }

    public synchronized int getGeneration() {
        return this.generation;
    }

    /**
     * Marks the processor finished: dispatch then returns 0 and dispatchInternal ignores events.
     */
    public void onDone() {
        this.generation = Integer.MAX_VALUE;
    }

    /**
     * Registers an external source id so its 249 events are accepted.
     */
    public void addSeenId(long id) {
        Objects.requireNonNull(this.seenIds).ids.put(id, id);
    }

    public void removeSeenId(long id) {
        Objects.requireNonNull(this.seenIds).ids.remove(id);
    }

    /**
     * Type 0 is ignored, and the new task cancels the previous pending one.
     */
    public void scheduleEvent(int evtIDIn, int evtTypeIn, EventMessage message, int delay) {
        if (evtTypeIn != 0) {
            DelayedDispatch t = new DelayedDispatch(evtIDIn, this, delay, evtTypeIn, message);
            cancelPending();
            this.pendingTask = t;
            ((TaskRunner) this.executor).submit(t);
        }
    }
}
