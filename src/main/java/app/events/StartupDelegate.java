package app.events;

import android.content.Context;

import app.actions.CategoryAction;
import app.actions.CategoryScreenAction;
import app.actions.InfoAction;
import app.actions.MoveletAction;
import app.actions.OptionsAction;
import app.actions.ScreenAction;
import app.actions.SyncAction;
import app.category.ScreenMetrics;
import app.core.AppContext;
import app.core.BaseActivity;
import app.crypto.Digester;
import app.data.DataAccess;
import app.database.DatabaseAccess;
import app.database.ErrorLogStore;
import app.device.AndroidPlatform;
import app.device.DeviceInfo;
import app.device.PreferenceVersionStore;
import app.device.TextSource;
import app.device.l_2;
import app.errors.AppException;
import app.list.CategoryList;
import app.list.CategoryPath;
import app.manager.Controller;
import app.manager.ManagerFactory;
import app.migration.Migration;
import app.migration.MigrationNotice;
import app.platform.Platform;
import app.push.PushManager;
import app.report.ErrorRecord;
import app.resources.ResourceKey;
import app.resources.ResourceProvider;
import app.storage.PreferenceFile;
import app.version.VersionStore;

import java.util.Hashtable;
import java.util.Objects;

/**
 * Startup delegate: builds the executor and manager factory on initialize and dispatches
 * command-line switches.
 */
public class StartupDelegate
    implements Delegate
{
    public final EventConfig settings;
    public final boolean enabled;
    public final long sessionId;
    public final Provider provider;
    public final ViewHost view;
    public final Platform app;
    public final Hashtable keyedValues;
    public Controller controller;
    public EventProcessor executor;
    public ManagerFactory managerFactory;
    public final TaskStack listeners = new TaskStack();

    /**
     * The listener becomes the first element of the task stack, and config must not be null.
     */
    public StartupDelegate(EventConfig config, boolean flag, long l, ViewHost iviewhost, Provider world,
            Listener listener, Platform id)
    {
        settings = config;
        Objects.requireNonNull(config);
        enabled = flag;
        sessionId = l;
        view = iviewhost;
        provider = world;
        listeners.tasks.addElement(listener);
        app = id;
        keyedValues = new Hashtable();
    }

    /**
     * Progress 99 signals failed startup and 100 signals completion. Other values only move the
     * progress bar.
     */
    public final void reportProgress(int i, String s)
    {
        ScreenMetrics screen = (ScreenMetrics)view;
        screen.progressBar.setProgress(i);
        if (i == 99)
        {
            // startup failed: close the hosting activity
            BaseActivity activity = (BaseActivity)screen.host;
            if (activity.pendingTask != null)
            {
                activity.pendingTask = null;
            }
            activity.finish();
        }
        else
        if (i == 100)
        {
            // On completion the screen adopts the factory's controller. Customization 4 is then
            // persisted under key "4". Any failure is ignored, including a missing or non-Integer
            // value.
            Controller screenController = screen.controller = screen.delegate.managerFactory.controller;
            try
            {
                Integer integer = (Integer)screenController.getCustomization(4);
                AppContext.getInstance().context.getSharedPreferences(l_2.class.getSimpleName(), 0).edit()
                    .putInt(String.valueOf(4), integer).commit();
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Walks an AppException chain through its wrapped causes, merging each level into the record,
     * and returns the innermost throwable. Only the innermost level is reported to the platform. A
     * null throwable returns null and records nothing.
     */
    public final Throwable recordError(ErrorRecord recording, Throwable throwable, Throwable throwable1)
    {
        if (throwable == null)
        {
            return null;
        }

        if ((throwable instanceof AppException))
        {
            AppException exception = (AppException)throwable;
            // Severity only rises, so the record keeps the highest severity found along the chain.
            if (recording.severity < exception.severity)
            {
                recording.severity = exception.severity;
            }

            int i;
            if (exception.contextCode == null)
            {
                i = 0;
            }
            else
            {
                i = exception.contextCode.intValue();
            }

            // Null or zero context fields leave earlier values in place. A nonzero value from a
            // deeper level overrides an outer one.
            if (i != 0)
            {
                Integer integer = exception.contextCode;
                recording.contextCode = integer != null ? integer.intValue() : 0;
            }
            long l;
            if (exception.contextId == null)
            {
                l = 0L;
            }
            else
            {
                l = exception.contextId.longValue();
            }

            if (l != 0L)
            {
                Long long1 = exception.contextId;
                recording.contextId = long1 != null ? long1.longValue() : 0L;
            }
            long l1;
            if (exception.contextValue == null)
            {
                l1 = 0L;
            }
            else
            {
                l1 = exception.contextValue.longValue();
            }

            if (l1 != 0L)
            {
                Long long2 = exception.contextValue;
                recording.contextValue = long2 == null ? 0L : long2.longValue();
            }

            if (exception.wrapped == null)
            {
                recording.code = exception.code;
                recording.message = throwable.getMessage();
                ((AndroidPlatform)app).reportError(throwable1, throwable, recording);
                return throwable;
            }

            // keep at most 16 nested causes
            recording.code = exception.code;
            i = recording.causeCount;
            // Each wrapping level appends "code:message" until 16 entries exist. A chain of 20
            // wrappers records the first 16, while code keeps tracking the deepest level.
            if (i < 16)
            {
                recording.causes[i] = (new StringBuffer()).append(exception.code).append(":").append(exception.getMessage()).toString();
                recording.causeCount = i + 1;
            }

            return recordError(recording, exception.wrapped, throwable1);
        }

        // Root cause outside the AppException chain. Severity falls back to 3 only if no
        // AppException level set one.
        recording.exceptionClass = (new StringBuffer()).append(throwable.getClass()).toString();
        if (recording.severity == 0)
        {
            recording.severity = 3;
        }

        recording.message = throwable.getMessage();
        ((AndroidPlatform)app).reportError(throwable1, throwable, recording);
        return throwable;
    }

    /**
     * The category action is prepared inside a transaction. It is submitted only if it reports
     * itself available, and false is returned otherwise. On an exception the transaction is
     * aborted and the exception rethrown.
     */
    public final boolean startCategory(String s[])
        throws Exception
    {
        boolean flag;
        try
        {
            ((AndroidPlatform)app).getDataAccess().beginTransaction();

            managerFactory.list.invalidate(true);
            ManagerFactory manager = managerFactory;
            // The requested depth equals the path length; an empty path targets the root.
            manager.list.requestedDepth = s.length;
            CategoryAction action = new CategoryAction(manager, new CategoryPath(s));
            action.prepare();
            ((AndroidPlatform)app).getDataAccess().endTransaction();
            if (action.isAvailable())
            {
                executor.submit(new CategoryScreenAction(managerFactory, action));
                flag = true;
            } else
            {
                flag = false;
            }

            return flag;
        }

        catch (Exception ex)
        {
            ((AndroidPlatform)app).getDataAccess().abortTransaction();
            throw ex;
        }
    }

    /**
     * Opens the category screen for the root, with an empty path.
     */
    public final void runDefault()
    {
        ManagerFactory manager = managerFactory;
        executor.submit(new CategoryScreenAction(manager, new CategoryAction(manager, new CategoryPath(new String[0]))));
    }

    /**
     * Registers, then queues a sync that opens the category path.
     */
    public final void registerCategory(long l, long l1, String as[])
        throws Exception
    {
        prepareRegistration(l, l1);

        controller.register(l, l1);
        ManagerFactory manager = managerFactory;
        manager.list.requestedDepth = as.length;

        CategoryAction action = new CategoryAction(manager, new CategoryPath(as));
        executor.submit(new SyncAction(managerFactory, action, action,
            new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
    }

    public final void registerExecute(long l, long l1, int i)
        throws Exception
    {
        prepareRegistration(l, l1);

        controller.register(l, l1);
        MoveletAction move = new MoveletAction(managerFactory, new ScreenAction(0, managerFactory), i);

        executor.submit(new SyncAction(managerFactory, move, move, new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
    }

    public final void syncSilent()
        throws Exception
    {
        ManagerFactory manager = managerFactory;
        // Type 17 is used here, whereas the plain sync command uses type 1.
        SyncAction aj = new SyncAction(manager, new ScreenAction(-2, manager), new ScreenAction(-1, manager), new ScreenAction(2, manager), (byte)17, false, null, -1, -1, false);
        executor.submit(aj);
    }

    /**
     * Startup order: migration, database open with transaction, executor, manager factory,
     * controller, push, then list load. The executor must exist before the factory, which takes
     * it. A failure after the transaction begins reports 99, closing the activity, and is
     * rethrown. The transaction is ended in every case. A migration failure happens before the try
     * and does not report 99.
     */
    public final void initialize()
        throws Exception
    {
        reportProgress(10, "Upgrade");

        Migration migration = Migration.INSTANCE;
        AndroidPlatform platform = (AndroidPlatform)app;
        // The version store is created once and cached on the platform for later calls.
        if (platform.versionStore == null)
        {
            Context context = platform.context;
            PreferenceFile file = new PreferenceFile(context);
            EventConfig config = platform.config;
            Digester digester = platform.digester;
            ResourceProvider resources = platform.resources;
            platform.versionStore = new PreferenceVersionStore(file, config, digester, resources);
        }
        VersionStore versionStore = platform.versionStore;
        Digester digester = ((AndroidPlatform)app).digester;
        ViewHost viewhost = view;
        TextSource texts = ((AndroidPlatform)app).texts;
        ResourceProvider resources = ((AndroidPlatform)app).resources;
        // Locks the migration singleton, so concurrent startups cannot read and rewrite the
        // version at the same time.
        synchronized (migration)
        {
            if (versionStore != null && digester != null)
            {
                // Reads the stored version with 14 as the default and migrates toward 16. Stored
                // 15 upgrades 15 to 16, stored 18 downgrades 18 to 16, and 16 or anything below 14
                // is left alone. The notice is shown before migrating.
                short version = ((PreferenceVersionStore)versionStore).getVersion((short)14);
                migration.currentVersion = version;
                if (version != 16 && version >= 14)
                {
                    String s = texts.getText("migration-text");
                    MigrationNotice notice = new MigrationNotice(resources);
                    ((ScreenMetrics)viewhost).showMessage(s, notice);
                    short current = migration.currentVersion;
                    if (current < 16)
                    {
                        migration.upgrade(current, (short)16, digester, versionStore);
                    }
                    else
                    if (current > 16)
                    {
                        migration.downgrade(current, (short)16, digester, versionStore);
                    }
                }
            }
        }

        reportProgress(20, "Dataaccess");
        DatabaseAccess dataAccess = (DatabaseAccess)((AndroidPlatform)app).getDataAccess();
        dataAccess.open();
        dataAccess.beginTransaction();

        try
        {
            reportProgress(30, "Controller");

            if (executor == null)
            {
                TaskStack local_task_stack = listeners;
                ViewHost viewhost1 = view;
                EventConfig config_ = settings;
                boolean flag1 = enabled;
                long l = sessionId;
                DataAccess ida = ((AndroidPlatform)app).getDataAccess();
                Objects.requireNonNull(app);
                executor = new EventProcessor(local_task_stack, viewhost1, this, config_, flag1, l, ida, null);
            }

            // The stack grows as listener, executor, manager factory, and each initialize call
            // appends again.
            listeners.tasks.addElement(executor);
            reportProgress(50, "ManagerFactory");

            if (managerFactory == null)
            {
                EventConfig config_1 = settings;
                Platform id = app;
                ViewHost viewhost2 = view;
                Provider world = provider;
                TaskStack tasks = listeners;
                EventProcessor taskexecutor = executor;
                managerFactory = new ManagerFactory(config_1, id, viewhost2, world, tasks, this, taskexecutor, this);
            }

            listeners.tasks.addElement(managerFactory);
            reportProgress(60, "Customizations");

            controller = managerFactory.controller;
            PushManager pushManager = managerFactory.pushManager;
            // A push start failure goes to the error handler and does not stop startup.
            if (pushManager != null && controller.pushEnabled)
            {
                reportProgress(65, "PushService");
                try
                {
                    pushManager.start();
                }
                catch (Exception ex)
                {
                    managerFactory.errorHandler.reportException(new AppException((short)155, "Exception upon PushManager initialization", ex, (byte)3));
                }
            }

            reportProgress(70, "List");
            CategoryList list = managerFactory.list;
            Objects.requireNonNull(list);
            // A list load failure is wrapped as code 50 and aborts startup.
            try
            {
                list.load(true, false);
            }
            catch (Exception ex)
            {
                throw new AppException((short)50, false, ex, (byte)3);
            }

            reportProgress(100, "Controller start");
        }
        catch (Exception exception)
        {
            reportProgress(99, (new StringBuffer()).append("Error: ").append(exception).toString());
            throw exception;
        }
        finally {
            dataAccess.endTransaction();
        }
    }

    /**
     * Credentials that match the registered pair leave state untouched. Otherwise storage, the
     * current session and the controller are wiped, slot 15 is set to 2, and the category list is
     * invalidated.
     */
    public final void prepareRegistration(long l, long l1)
        throws Exception
    {
        if (controller.registeredId != l || controller.registeredKey != l1)
        {
            managerFactory.storage.clearAll();
            managerFactory.session.current = null;
            ((AndroidPlatform)managerFactory.platform).getDataAccess().putLong(15, 2L);
            controller.reset();

            managerFactory.list.invalidate(true);
        }
    }

    /**
     * Similar records are de-duplicated. With zero or one match the record is just inserted. With
     * two or more, the match with the newest timestamp is replaced. For example, matches stamped
     * 5, 9 and 7 lose the one stamped 9. Storage failures are swallowed.
     */
    public void reportException(Exception exception)
    {
        ErrorRecord record = new ErrorRecord();
        Objects.requireNonNull(settings);
        record.timestamp = System.currentTimeMillis();
        recordError(record, exception, exception);
        try
        {
            ErrorLogStore store = (ErrorLogStore)((AndroidPlatform)app).getDataAccess().getErrorLog();
            ErrorRecord ae[] = store.findSimilar(record);
            if (ae == null || ae.length <= 1)
            {
                store.insert(record);
            }
            else
            if (ae.length >= 2)
            {
                // replace the most recent similar entry
                long l = 0L;
                ErrorRecord d2 = null;
                // The search starts at 0, so matches with a timestamp of 0 or less are never
                // picked for deletion.
                for (int i = 0; i < ae.length; i++)
                {
                    long l1 = ae[i].timestamp;
                    if (l1 > l)
                    {
                        d2 = ae[i];
                        l = l1;
                    }
                }

                if (d2 != null)
                {
                    store.delete(d2);
                }
                store.insert(record);
            }
        }
        catch (Exception exception1) { }
    }

    /**
     * The first array stored for a key wins, and a null key or an empty array is ignored. A null
     * array with a non-null key throws.
     */
    public void putIdArray(ResourceKey key, int value[])
    {
        if (key != null && value.length > 0 && keyedValues.containsKey(key) == false)
        {
            Integer ainteger[] = new Integer[value.length];
            for (int i = 0; i < ainteger.length; i++)
            {
                ainteger[i] = Integer.valueOf(value[i]);
            }
            keyedValues.put(key, ainteger);
        }
    }

    /**
     * Initializes first, so every command runs against a started controller. s[0] is lowercased,
     * trimmed and stripped of its first character, so "-Sync" becomes "sync". A lone character
     * falls to the default.
     */
    public boolean handleCommand(String s[])
        throws Exception
    {
        initialize();

        int length = s.length;
        ManagerFactory manager;
        if (length > 0 && s[0].length() > 1)
        {
            // first argument is the command with its leading switch character
            String command = s[0].toLowerCase().trim().substring(1);
            if (command.equalsIgnoreCase("sync"))
            {
                manager = managerFactory;
                executor.submit(new SyncAction(manager, new ScreenAction(-2, manager), new ScreenAction(-1, manager), new ScreenAction(2, manager), (byte)1, false, null, -1, -1, false));
                return true;
            }
            if (command.equalsIgnoreCase("syncsilent"))
            {
                syncSilent();
                return true;
            }
            if (command.equalsIgnoreCase("register"))
            {
                if (length > 2)
                {
                    try
                    {
                        registerCategory(Long.parseLong(s[1]), androidx.appcompat.widget.o_2.d(s[2]), new String[0]);
                        return true;
                    }
                    catch (Exception exception)
                    {
                        reportException(new AppException((short)1, "Commandline startup with parameter -register caused an exception", exception, (byte)3));
                        return false;
                    }
                }
                return false;
            }
            if (command.equalsIgnoreCase("start"))
            {
                try
                {
                    // The mask keeps the device hash non-negative, so -5 becomes 2147483643. A
                    // stored Long.MAX_VALUE means no id is stored yet; the id is updated when
                    // absent or different.
                    int j = ((DeviceInfo)((AndroidPlatform)app).deviceInfo).getHash() & 0x7fffffff;
                    long l = ((AndroidPlatform)managerFactory.platform).getDataAccess().getLong(1, 0x7fffffffffffffffL);
                    if (l == 0x7fffffffffffffffL || j != (int)l)
                    {
                        controller.updateInstallationId(j);
                    }

                    runDefault();
                    return true;
                }

                catch (Exception exception1)
                {
                    reportException(new AppException((short)1, "Commandline startup with parameter -start caused an exception", exception1, (byte)3));
                    return false;
                }
            }
            if (command.equalsIgnoreCase("registersyncsilent"))
            {
                if (length > 2)
                {
                    try
                    {
                        long l = Long.parseLong(s[1]);
                        long l2 = androidx.appcompat.widget.o_2.d(s[2]);
                        prepareRegistration(l, l2);
                        controller.register(l, l2);
                        syncSilent();
                        return true;
                    }

                    catch (Exception exception2)
                    {
                        reportException(new AppException((short)1, "Commandline startup with parameter -registersyncsilent caused an exception", exception2, (byte)3));
                        return false;
                    }
                }
                return false;
            }
            if (command.equalsIgnoreCase("info"))
            {
                manager = managerFactory;
                executor.submit(new InfoAction(manager, new ScreenAction(0, manager), false));
                return true;
            }
            if (command.equalsIgnoreCase("options"))
            {
                manager = managerFactory;
                executor.submit(new OptionsAction(manager, new ScreenAction(0, manager), null));
                return true;
            }
            if (command.equalsIgnoreCase("category"))
            {
                if (length > 1)
                {
                    try
                    {
                        // Every argument after the switch becomes one path segment.
                        String as[] = new String[length - 1];
                        for (int j = 1; j < length; j++)
                        {
                            as[j - 1] = s[j];
                        }
                        if (startCategory(as))
                        {
                            return true;
                        }
                    }
                    catch (Exception exception3)
                    {
                        reportException(new AppException((short)1, "Commandline startup with parameter -category caused an exception", exception3, (byte)3));
                    }
                }
            }
            else
            {
                if (command.equalsIgnoreCase("categoryforce"))
                {
                    if (length > 1)
                    {
                        try
                        {
                            String as1[] = new String[length - 1];
                            for (int k = 1; k < length; k++)
                            {
                                as1[k - 1] = s[k];
                            }
                            return startCategory(as1);
                        }
                        catch (Exception exception4)
                        {
                            reportException(new AppException((short)1, "Commandline startup with parameter -categoryforce caused an exception", exception4, (byte)3));
                            return false;
                        }
                    }
                    return false;
                }
                if (command.equalsIgnoreCase("registercategory"))
                {
                    if (length > 3)
                    {
                        long l4 = Long.parseLong(s[1]);
                        long l5 = androidx.appcompat.widget.o_2.d(s[2]);
                        // Indexes 1 and 2 hold the id and key, so the path starts at index 3.
                        String as2[] = new String[length - 3];
                        for (int i1 = 3; i1 < length; i1++)
                        {
                            as2[i1 - 3] = s[i1];
                        }

                        try
                        {
                            registerCategory(l4, l5, as2);
                            return true;
                        }
                        catch (Exception exception5)
                        {
                            reportException(new AppException((short)1, "Commandline startup with parameter -registercategory caused an exception", exception5, (byte)3));
                        }
                    }
                } else
                {
                    if (command.equalsIgnoreCase("registercategoryforce"))
                    {
                        if (length > 3)
                        {
                            long l6 = Long.parseLong(s[1]);
                            long l7 = androidx.appcompat.widget.o_2.d(s[2]);
                            String as3[] = new String[length - 3];
                            for (int j1 = 3; j1 < length; j1++)
                            {
                                as3[j1 - 3] = s[j1];
                            }
                            try
                            {
                                registerCategory(l6, l7, as3);
                                return true;
                            }
                            catch (Exception exception6)
                            {
                                reportException(new AppException((short)1, "Commandline startup with parameter -registercategoryforce caused an exception", exception6, (byte)3));
                                return false;
                            }
                        }
                        return false;
                    }
                    if (command.equalsIgnoreCase("execute"))
                    {
                        if (length > 1)
                        {
                            try
                            {
                                int i = Integer.parseInt(s[1]);
                                manager = managerFactory;
                                executor.submit(new MoveletAction(manager, new ScreenAction(0, manager), i));
                                return true;
                            }
                            catch (Exception exception7)
                            {
                                reportException(new AppException((short)1, "Commandline startup with parameter -movelet caused an exception", exception7, (byte)3));
                            }
                        }
                    } else
                    {
                        if (command.equalsIgnoreCase("registerexecute"))
                        {
                            if (length > 3)
                            {
                                try
                                {
                                    long l1 = Long.parseLong(s[1]);
                                    long l3 = androidx.appcompat.widget.o_2.d(s[2]);
                                    int i = Integer.parseInt(s[3]);
                                    prepareRegistration(l1, l3);
                                    registerExecute(l1, l3, i);
                                    return true;
                                }
                                catch (Exception exception8)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -registerexecute caused an exception", exception8, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                        if (command.equalsIgnoreCase("executeforce"))
                        {
                            if (length > 1)
                            {
                                try
                                {
                                    int i = Integer.parseInt(s[1]);
                                    manager = managerFactory;
                                    executor.submit(new MoveletAction(manager, new ScreenAction(0, manager), i));
                                    return true;
                                }
                                catch (Exception exception9)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -moveletforce caused an exception", exception9, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                        if (command.equalsIgnoreCase("registerexecuteforce"))
                        {
                            if (length > 3)
                            {
                                try
                                {
                                    long l2 = Long.parseLong(s[1]);
                                    long l8 = androidx.appcompat.widget.o_2.d(s[2]);
                                    int i = Integer.parseInt(s[3]);
                                    prepareRegistration(l2, l8);
                                    controller.register(l2, l8);

                                    MoveletAction move = new MoveletAction(managerFactory, new ScreenAction(0, managerFactory), i);
                                    executor.submit(new SyncAction(managerFactory, move, move, new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
                                    return true;
                                }
                                catch (Exception exception10)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -moveletforce caused an exception", exception10, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
        }

        // Reached with no switch, an unknown switch, or a category, registercategory or execute
        // attempt that did not return; it opens the root category.
        runDefault();
        return true;
    }

    @Override
    public String toString()
    {
        return (new StringBuffer()).append("ZenlaroStartupDelegate=[]").toString();
    }

}
