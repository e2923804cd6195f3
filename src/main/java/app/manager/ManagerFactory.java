/*
 * Builds the shared managers for one session from the config, the platform and the host objects,
 * and shuts down the task pool when told the session is done. The constructor casts its arguments,
 * so it needs an AndroidPlatform, a view host that is also ScreenMetrics, and a session delegate
 * that is a Session. Any other type throws ClassCastException. Storage, the controller and the
 * category list all share the platform's single database access.
 */
package app.manager;

import com.zenlaro.client.android.session.Session;

import app.category.ScreenMetrics;
import app.database.DatabaseAccess;
import app.device.AndroidPlatform;
import app.events.EventConfig;
import app.events.EventProcessor;
import app.events.Listener;
import app.events.Provider;
import app.events.StartupDelegate;
import app.events.TaskStack;
import app.events.ViewHost;
import app.exec.TaskRunner;
import app.list.CategoryList;
import app.platform.Platform;
import app.push.PushManager;

/**
 * Holds the managers the actions work with. When the session ends it stops the task threads.
 */
public class ManagerFactory implements Listener {
    public final EventConfig config;
    public final Platform platform;
    public final ScreenMetrics view;
    public final Provider provider;
    public final TaskStack tasks;
    public final Session session;
    public final EventProcessor executor;
    public final StartupDelegate errorHandler;
    public final DatabaseAccess storage;
    public final Controller controller;
    public final CategoryList list;
    public final PushManager pushManager = null;

    public ManagerFactory(EventConfig config, Platform platform, ViewHost view, Provider provider, TaskStack tasks,
            StartupDelegate session, EventProcessor executor, StartupDelegate errorHandler) {
        this.config = config;
        this.platform = platform;
        // Requires the ViewHost implementation to also be a ScreenMetrics.
        this.view = (ScreenMetrics) view;
        this.provider = provider;
        this.tasks = tasks;
        this.session = (Session) session;
        this.executor = executor;
        this.errorHandler = errorHandler;
        // The controller and the category list get this same DatabaseAccess, so every manager
        // reads and writes one database.
        storage = ((AndroidPlatform) platform).dataAccess;
        controller = new Controller(storage);
        list = new CategoryList(storage);
    }

    /**
     * shutdown lets queued and running tasks finish but refuses new ones; config.executor must be
     * a TaskRunner.
     */
    public void onDone() {
        ((TaskRunner) config.executor).pool.shutdown();
    }
}
