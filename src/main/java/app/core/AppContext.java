/*
 * A process-wide singleton of mutable fields. BaseActivity.onCreate fills it in and actions read
 * it through getInstance. The fields stay null until onCreate runs.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.device.TextSource;

/**
 * What the whole process shares: the application context, the running client and its settings.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public Context context;
    public BaseActivity client;
    public Activity activity;
    public Object dataProvider;
    public TextSource textSource;
    public int orientation;

    public static AppContext getInstance() {
        return INSTANCE;
    }
}
