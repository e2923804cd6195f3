/*
 * Starts the application from a command-line style argument array and turns each recognised
 * command into an action submitted to the event processor. handleCommand first runs initialize.
 * initialize migrates stored data toward version 16, opens the data access, creates the event
 * processor and manager factory, starts push when it is enabled, and loads the category list,
 * reporting progress to the screen at each step. The controller, executor and managerFactory
 * fields are set only by initialize, so every other method that uses them needs it to have run
 * first. Registration commands call prepareRegistration, which wipes local state when the client
 * id or key changes. Errors go through reportException, which flattens an exception chain into an
 * ErrorRecord via recordError and writes it to the error log.
 */
package app.events;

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
import app.text.DataUtils;
import app.version.VersionStore;

import java.util.Hashtable;
import java.util.Objects;

public class StartupDelegate
    implements Delegate
{
    /**
     * The constructor rejects a null config with requireNonNull. The config is then passed to both
     * the event processor and the manager factory.
     */
    public final EventConfig settings;
    public final boolean bufferEnabled;
    public final long pollingInterval;
    public final Provider provider;
    public final ViewHost view;
    public final Platform app;
    /**
     * Maps a ResourceKey to a boxed Integer array; putIdArray keeps only the first array stored
     * for each key.
     */
    public final Hashtable keyedValues;
    /**
     * These three fields are null until initialize runs. initialize builds the executor and
     * factory only while they are still null, then copies controller from the factory.
     */
    public Controller controller;
    public EventProcessor executor;
    public ManagerFactory managerFactory;
    /**
     * Shared task stack. The constructor's listener goes in first, and initialize appends the
     * executor and then the manager factory.
     */
    public final TaskStack listeners = new TaskStack();

    public StartupDelegate(EventConfig config, boolean bufferEnabled, long pollingInterval, ViewHost view, Provider provider,
            Listener listener, Platform app)
    {
        settings = config;
        Objects.requireNonNull(config);
        this.bufferEnabled = bufferEnabled;
        this.pollingInterval = pollingInterval;
        this.view = view;
        this.provider = provider;
        listeners.tasks.addElement(listener);
        this.app = app;
        keyedValues = new Hashtable();
    }

    /**
     * Moves the progress bar, and acts on the host for two values: 99 marks a failed start and 100
     * a finished one. The view must be a ScreenMetrics whose host is a BaseActivity, otherwise the
     * casts throw ClassCastException.
     */
    public final void reportProgress(int progress, String label)
    {
        ScreenMetrics screen = (ScreenMetrics)view;
        screen.progressBar.setProgress(progress);
        if (progress == 99)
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
        if (progress == 100)
        {
            // Gives the screen the factory's controller, so managerFactory must already exist when
            // progress 100 is reported.
            Controller screenController = screen.controller = screen.delegate.managerFactory.controller;
            try
            {
                // Copies customization 4 into shared preferences named after l_2's simple name, in
                // mode 0, under the key "4". A null value fails on unboxing and, like any other
                // error here, is swallowed so that progress reporting continues.
                Integer integer = (Integer)screenController.getCustomization(4);
                AppContext.getInstance().context.getSharedPreferences(l_2.class.getSimpleName(), 0).edit()
                    .putInt(String.valueOf(4), integer).commit();
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Walks an exception chain into the record and returns the innermost throwable, which is also
     * passed with outer to the platform's reportError. Each AppException level raises severity to
     * the larger of the two values and sets code. A level that wraps another also adds
     * "code:message" as a cause. Example: AppException code 7 wrapping an IOException gives code 7
     * and causes[0] of "7:" plus its message. The IOException then sets exceptionClass and message
     * and is returned.
     */
    public final Throwable recordError(ErrorRecord recording, Throwable throwable, Throwable outer)
    {
        // A null chain records nothing and reports nothing.
        if (throwable == null)
        {
            return null;
        }

        if ((throwable instanceof AppException))
        {
            AppException exception = (AppException)throwable;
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

            // A null or zero value never overwrites the record, so the deepest non-zero value
            // wins. The same rule applies to contextId and contextValue below.
            if (i != 0)
            {
                recording.contextCode = i;
            }
            long contextId;
            if (exception.contextId == null)
            {
                contextId = 0L;
            }
            else
            {
                contextId = exception.contextId.longValue();
            }

            if (contextId != 0L)
            {
                recording.contextId = contextId;
            }
            long contextValue;
            if (exception.contextValue == null)
            {
                contextValue = 0L;
            }
            else
            {
                contextValue = exception.contextValue.longValue();
            }

            if (contextValue != 0L)
            {
                recording.contextValue = contextValue;
            }

            // This is the innermost AppException: its code and message complete the record before
            // it is reported.
            if (exception.wrapped == null)
            {
                recording.code = exception.code;
                recording.message = throwable.getMessage();
                ((AndroidPlatform)app).reportError(outer, throwable, recording);
                return throwable;
            }

            // keep at most 16 nested causes
            recording.code = exception.code;
            // Past the sixteenth cause only code keeps changing, so the record still carries the
            // deepest AppException code.
            i = recording.causeCount;
            if (i < 16)
            {
                recording.causes[i] = exception.code + ":" + exception.getMessage();
                recording.causeCount = i + 1;
            }

            // Recursion continues with the wrapped throwable and keeps the same outer for the
            // final report.
            return recordError(recording, exception.wrapped, outer);
        }

        // Reached only for a throwable that is not an AppException, which ends the chain.
        recording.exceptionClass = throwable.getClass().toString();
        // Severity becomes 3 only while it is still 0, that is, when no earlier level raised it.
        if (recording.severity == 0)
        {
            recording.severity = 3;
        }

        recording.message = throwable.getMessage();
        ((AndroidPlatform)app).reportError(outer, throwable, recording);
        return throwable;
    }

    /**
     * Prepares a category screen for path inside one data-access transaction, and submits it only
     * if the prepared action reports it is available. Returns whether it submitted. initialize
     * must have run first. Any exception thrown inside the try aborts the transaction and is
     * rethrown.
     */
    public final boolean startCategory(String path[])
        throws Exception
    {
        boolean flag;
        try
        {
            ((AndroidPlatform)app).getDataAccess().beginTransaction();

            // The list is invalidated first, then requestedDepth is set to the path length, for
            // example 2 for {"a", "b"}.
            managerFactory.list.invalidate(true);
            ManagerFactory manager = managerFactory;
            manager.list.requestedDepth = path.length;
            CategoryAction action = new CategoryAction(manager, new CategoryPath(path));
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
     * Submits the category screen for an empty path. start uses it, and handleCommand falls back
     * to it when nothing matched. Unlike startCategory, it opens no transaction, does not prepare
     * the action and does not check availability.
     */
    public final void runDefault()
    {
        ManagerFactory manager = managerFactory;
        executor.submit(new CategoryScreenAction(manager, new CategoryAction(manager, new CategoryPath(new String[0]))));
    }

    /**
     * Resets local state if the identity changed, registers the client id and key with the
     * controller, then submits a SyncAction. Its first two actions are the same category action,
     * its third is ScreenAction(-1), and its flag byte is 17. Exceptions from prepareRegistration
     * or register reach the caller.
     */
    public final void registerCategory(long clientId, long key, String path[])
        throws Exception
    {
        prepareRegistration(clientId, key);

        controller.register(clientId, key);
        ManagerFactory manager = managerFactory;
        manager.list.requestedDepth = path.length;

        CategoryAction action = new CategoryAction(manager, new CategoryPath(path));
        executor.submit(new SyncAction(managerFactory, action, action,
            new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
    }

    /**
     * Follows the same sequence as registerCategory, but the synced action is a MoveletAction for
     * the given movelet number on ScreenAction(0).
     */
    public final void registerExecute(long clientId, long key, int movelet)
        throws Exception
    {
        prepareRegistration(clientId, key);

        controller.register(clientId, key);
        MoveletAction move = new MoveletAction(managerFactory, new ScreenAction(0, managerFactory), movelet);

        executor.submit(new SyncAction(managerFactory, move, move, new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
    }

    public final void syncSilent()
        throws Exception
    {
        // Used by the syncsilent and registersyncsilent commands. It submits ScreenAction(-2),
        // ScreenAction(-1) and ScreenAction(2) with flag byte 17.
        ManagerFactory manager = managerFactory;
        executor.submit(new SyncAction(manager, new ScreenAction(-2, manager), new ScreenAction(-1, manager), new ScreenAction(2, manager), (byte)17, false, null, -1, -1, false));
    }

    /**
     * Reports 10, 20, 30, 50, 60, 65 when push is enabled, 70 and finally 100. Any exception
     * inside the transaction reports 99, which finishes the activity, and is then rethrown.
     * Migration runs before the try, so a failure there propagates without the 99 report and
     * before the data access is opened.
     */
    public final void initialize()
        throws Exception
    {
        reportProgress(10, "Upgrade");

        Migration migration = Migration.INSTANCE;
        AndroidPlatform platform = (AndroidPlatform)app;
        // The version store is created lazily on the platform and reused on later calls.
        if (platform.versionStore == null)
        {
            platform.versionStore = new PreferenceVersionStore(new PreferenceFile(platform.context), platform.config, platform.digester, platform.resources);
        }
        VersionStore versionStore = platform.versionStore;
        Digester digester = ((AndroidPlatform)app).digester;
        TextSource texts = ((AndroidPlatform)app).texts;
        ResourceProvider resources = ((AndroidPlatform)app).resources;
        // Reading and migrating happen under the lock on the shared Migration instance, so another
        // holder of that lock cannot change currentVersion in between.
        synchronized (migration)
        {
            if (versionStore != null && digester != null)
            {
                // Versions from 14 upward, except 16, show the notice and migrate. For example, 15
                // upgrades to 16 and 17 downgrades to 16. Version 16 and anything below 14 are
                // left as they are.
                short version = ((PreferenceVersionStore)versionStore).getVersion((short)14);
                migration.currentVersion = version;
                if (version != 16 && version >= 14)
                {
                    String text = texts.getText("migration-text");
                    MigrationNotice notice = new MigrationNotice(resources);
                    ((ScreenMetrics)view).showMessage(text, notice);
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
        // A transaction is begun here. The finally block ends it on both success and failure.
        DatabaseAccess dataAccess = (DatabaseAccess)((AndroidPlatform)app).getDataAccess();
        dataAccess.open();
        dataAccess.beginTransaction();

        try
        {
            reportProgress(30, "Controller");

            // Because the executor and factory are built only while null, a second call reuses
            // them. Both receive the shared task stack and this delegate.
            if (executor == null)
            {
                Objects.requireNonNull(app);
                executor = new EventProcessor(listeners, view, this, settings, bufferEnabled, pollingInterval, ((AndroidPlatform)app).getDataAccess(), null);
            }

            listeners.tasks.addElement(executor);
            reportProgress(50, "ManagerFactory");

            if (managerFactory == null)
            {
                managerFactory = new ManagerFactory(settings, app, view, provider, listeners, this, executor, this);
            }

            listeners.tasks.addElement(managerFactory);
            reportProgress(60, "Customizations");

            // Copying controller here lets prepareRegistration, the registration commands and
            // start use it directly.
            controller = managerFactory.controller;
            PushManager pushManager = managerFactory.pushManager;
            // Push starts only when the factory supplied a push manager and the controller has
            // push enabled. A failed start is reported with code 155, and startup carries on.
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
            // A list load failure, unlike a push failure, is wrapped in an AppException with code
            // 50 and aborts startup through the catch below.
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
            // Reporting 99 finishes the hosting activity before the exception is passed on.
            reportProgress(99, "Error: " + exception);
            throw exception;
        }
        finally {
            dataAccess.endTransaction();
        }
    }

    /**
     * Clears local state when either the client id or the key differs from the pair the controller
     * has registered. It clears storage and the current session, stores 2 under 15 in the data
     * access, resets the controller and invalidates the list. Called with the already registered
     * pair, it does nothing. Callers register the new pair with the controller afterwards.
     */
    public final void prepareRegistration(long clientId, long key)
        throws Exception
    {
        if (controller.registeredId != clientId || controller.registeredKey != key)
        {
            managerFactory.storage.clearAll();
            managerFactory.session.current = null;
            ((AndroidPlatform)managerFactory.platform).getDataAccess().putLong(15, 2L);
            controller.reset();

            managerFactory.list.invalidate(true);
        }
    }

    /**
     * Builds a timestamped record from the exception chain and writes it to the error log. With at
     * most one similar entry the record is simply added. With two or more, the similar entry with
     * the latest timestamp is deleted first. Example: similar entries at 100 and 250 keep the 100
     * entry and swap the 250 one for the new record. Failures while storing are swallowed.
     */
    public void reportException(Exception exception)
    {
        ErrorRecord record = new ErrorRecord();
        Objects.requireNonNull(settings);
        record.timestamp = System.currentTimeMillis();
        // The exception is passed as both the chain and the outer throwable for the platform
        // report.
        recordError(record, exception, exception);
        try
        {
            ErrorLogStore store = (ErrorLogStore)((AndroidPlatform)app).getDataAccess().getErrorLog();
            ErrorRecord similar[] = store.findSimilar(record);
            if (similar == null || similar.length <= 1)
            {
                store.insert(record);
            }
            else
            if (similar.length >= 2)
            {
                // replace the most recent similar entry
                long newestTime = 0L;
                ErrorRecord newest = null;
                // If no similar entry has a timestamp above 0, newest stays null and nothing is
                // deleted before the insert.
                for (int i = 0; i < similar.length; i++)
                {
                    long time = similar[i].timestamp;
                    if (time > newestTime)
                    {
                        newest = similar[i];
                        newestTime = time;
                    }
                }

                if (newest != null)
                {
                    store.delete(newest);
                }
                store.insert(record);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Stores value as boxed Integers under key only the first time that key is seen. A later array
     * for the same key, a null key or an empty array is ignored. A null array with a non-null key
     * throws NullPointerException at value.length.
     */
    public void putIdArray(ResourceKey key, int value[])
    {
        if (key != null && value.length > 0 && keyedValues.containsKey(key) == false)
        {
            Integer ids[] = new Integer[value.length];
            for (int i = 0; i < ids.length; i++)
            {
                ids[i] = Integer.valueOf(value[i]);
            }
            keyedValues.put(key, ids);
        }
    }

    /**
     * Initializes first, so every command runs against a started controller. args[0] is lowercased,
     * trimmed and stripped of its first character, so "-Sync" becomes "sync". A lone character
     * falls to the default.
     */
    public boolean handleCommand(String args[])
        throws Exception
    {
        initialize();

        // Commands that need an identity read args[1] as a decimal client id and pass args[2]
        // through DataUtils.parseHexLong as the key. Later arguments are a category path or a
        // movelet number.
        int length = args.length;
        ManagerFactory manager;
        // "- " passes this length check but trims to "-", which leaves an empty command that
        // matches nothing and reaches runDefault.
        if (length > 0 && args[0].length() > 1)
        {
            // first argument is the command with its leading switch character
            String command = args[0].toLowerCase().trim().substring(1);
            if (command.equalsIgnoreCase("sync"))
            {
                manager = managerFactory;
                // Differs from syncSilent only in passing flag byte 1 instead of 17.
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
                // register needs a client id and key. With fewer arguments or a parse or
                // registration error, it returns false instead of showing the default screen.
                if (length > 2)
                {
                    try
                    {
                        // The path is empty, so requestedDepth becomes 0.
                        registerCategory(Long.parseLong(args[1]), DataUtils.parseHexLong(args[2]), new String[0]);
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
                    // The device hash is masked to a non-negative int (for example -5 becomes
                    // 2147483643) and compared with the low 32 bits of the stored long. The
                    // installation id is updated if getLong returns Long.MAX_VALUE, the value
                    // passed as its fallback, or if the two differ.
                    int deviceHash = ((DeviceInfo)((AndroidPlatform)app).deviceInfo).getHash() & 0x7fffffff;
                    long storedId = ((AndroidPlatform)managerFactory.platform).getDataAccess().getLong(1, 0x7fffffffffffffffL);
                    if (storedId == 0x7fffffffffffffffL || deviceHash != (int)storedId)
                    {
                        controller.updateInstallationId(deviceHash);
                    }

                    // After the id check, start always ends on the default screen unless an
                    // exception occurred.
                    runDefault();
                    return true;
                }

                catch (Exception exception)
                {
                    reportException(new AppException((short)1, "Commandline startup with parameter -start caused an exception", exception, (byte)3));
                    return false;
                }
            }
            if (command.equalsIgnoreCase("registersyncsilent"))
            {
                if (length > 2)
                {
                    try
                    {
                        long clientId = Long.parseLong(args[1]);
                        long key = DataUtils.parseHexLong(args[2]);
                        // Unlike register, this syncs without any category or movelet action.
                        prepareRegistration(clientId, key);
                        controller.register(clientId, key);
                        syncSilent();
                        return true;
                    }

                    catch (Exception exception)
                    {
                        reportException(new AppException((short)1, "Commandline startup with parameter -registersyncsilent caused an exception", exception, (byte)3));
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
                // If the category is unavailable or an exception occurs, category falls out of the
                // if chain to runDefault. categoryforce instead returns the result, or false.
                if (length > 1)
                {
                    try
                    {
                        // Every argument after the command becomes the path, for example
                        // {"-category", "a", "b"} gives {"a", "b"}.
                        String path[] = new String[length - 1];
                        for (int j = 1; j < length; j++)
                        {
                            path[j - 1] = args[j];
                        }
                        if (startCategory(path))
                        {
                            return true;
                        }
                    }
                    catch (Exception exception)
                    {
                        reportException(new AppException((short)1, "Commandline startup with parameter -category caused an exception", exception, (byte)3));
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
                            String path[] = new String[length - 1];
                            for (int k = 1; k < length; k++)
                            {
                                path[k - 1] = args[k];
                            }
                            return startCategory(path);
                        }
                        catch (Exception exception)
                        {
                            reportException(new AppException((short)1, "Commandline startup with parameter -categoryforce caused an exception", exception, (byte)3));
                            return false;
                        }
                    }
                    return false;
                }
                if (command.equalsIgnoreCase("registercategory"))
                {
                    // The id and key are parsed outside the try, so a malformed number propagates
                    // to the caller. A registration error, or fewer than four arguments, falls
                    // through to runDefault.
                    if (length > 3)
                    {
                        long clientId = Long.parseLong(args[1]);
                        long key = DataUtils.parseHexLong(args[2]);
                        // args[3] onward form the path, so exactly four arguments give a
                        // one-element path.
                        String path[] = new String[length - 3];
                        for (int i1 = 3; i1 < length; i1++)
                        {
                            path[i1 - 3] = args[i1];
                        }

                        try
                        {
                            registerCategory(clientId, key, path);
                            return true;
                        }
                        catch (Exception exception)
                        {
                            reportException(new AppException((short)1, "Commandline startup with parameter -registercategory caused an exception", exception, (byte)3));
                        }
                    }
                } else
                {
                    if (command.equalsIgnoreCase("registercategoryforce"))
                    {
                        // Parses the same way as registercategory, also outside the try. A
                        // registration error or fewer than four arguments returns false instead of
                        // reaching runDefault.
                        if (length > 3)
                        {
                            long clientId = Long.parseLong(args[1]);
                            long key = DataUtils.parseHexLong(args[2]);
                            String path[] = new String[length - 3];
                            for (int j1 = 3; j1 < length; j1++)
                            {
                                path[j1 - 3] = args[j1];
                            }
                            try
                            {
                                registerCategory(clientId, key, path);
                                return true;
                            }
                            catch (Exception exception)
                            {
                                reportException(new AppException((short)1, "Commandline startup with parameter -registercategoryforce caused an exception", exception, (byte)3));
                                return false;
                            }
                        }
                        return false;
                    }
                    if (command.equalsIgnoreCase("execute"))
                    {
                        // execute submits the movelet directly without syncing. A missing number,
                        // or a parse or submit error, falls through to runDefault.
                        if (length > 1)
                        {
                            try
                            {
                                int movelet = Integer.parseInt(args[1]);
                                manager = managerFactory;
                                executor.submit(new MoveletAction(manager, new ScreenAction(0, manager), movelet));
                                return true;
                            }
                            catch (Exception exception)
                            {
                                reportException(new AppException((short)1, "Commandline startup with parameter -movelet caused an exception", exception, (byte)3));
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
                                    // registerexecute expects a client id, key and movelet number,
                                    // and returns false on short arguments or any error.
                                    long clientId = Long.parseLong(args[1]);
                                    long key = DataUtils.parseHexLong(args[2]);
                                    int movelet = Integer.parseInt(args[3]);
                                    prepareRegistration(clientId, key);
                                    registerExecute(clientId, key, movelet);
                                    return true;
                                }
                                catch (Exception exception)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -registerexecute caused an exception", exception, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                        if (command.equalsIgnoreCase("executeforce"))
                        {
                            // Submits like execute, but returns false on a missing number or an
                            // error instead of showing the default screen.
                            if (length > 1)
                            {
                                try
                                {
                                    int movelet = Integer.parseInt(args[1]);
                                    manager = managerFactory;
                                    executor.submit(new MoveletAction(manager, new ScreenAction(0, manager), movelet));
                                    return true;
                                }
                                catch (Exception exception)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -moveletforce caused an exception", exception, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                        if (command.equalsIgnoreCase("registerexecuteforce"))
                        {
                            // Builds inline the same synced movelet action that registerExecute
                            // submits.
                            if (length > 3)
                            {
                                try
                                {
                                    long clientId = Long.parseLong(args[1]);
                                    long key = DataUtils.parseHexLong(args[2]);
                                    int movelet = Integer.parseInt(args[3]);
                                    prepareRegistration(clientId, key);
                                    controller.register(clientId, key);

                                    MoveletAction move = new MoveletAction(managerFactory, new ScreenAction(0, managerFactory), movelet);
                                    executor.submit(new SyncAction(managerFactory, move, move, new ScreenAction(-1, managerFactory), (byte)17, false, null, -1, -1, false));
                                    return true;
                                }
                                catch (Exception exception)
                                {
                                    reportException(new AppException((short)1, "Commandline startup with parameter -moveletforce caused an exception", exception, (byte)3));
                                    return false;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
        }

        // Reached when no command matched, when args was empty or too short, or when a non-force
        // category, registercategory or execute attempt did not succeed.
        runDefault();
        return true;
    }

    /**
     * Returns a constant label that includes no field values.
     */
    @Override
    public String toString()
    {
        return "ZenlaroStartupDelegate=[]";
    }

}
