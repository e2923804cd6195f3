/*
 * Sets up the client in onCreate in a fixed order. The shared AppContext comes first, because
 * later steps read its settings. Then come the event config with the stored proxy, the platform,
 * the screen host and the session. Last, a worker thread hands the launch switches to the session.
 * Subclasses provide the component factory, the session and the feature codes. Key presses and
 * configuration changes are passed to the screen host.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.movilitas.zenlaro.client.session.SessionListener;
import com.zenlaro.client.android.component.factory.ComponentFactory;
import com.zenlaro.client.android.session.Session;
import com.zenlaro.client.android.session.SessionConfig;

import java.util.List;

import app.category.ScreenMetrics;
import app.device.AndroidPlatform;
import app.events.EventConfig;
import app.exec.TaskRunner;
import app.network.ProxyAddress;

/**
 * Starts the client: fills the AppContext, builds the session on a screen host and runs the
 * command switches of the launching Intent (String[] extra "args") off the main thread.
 */
public abstract class BaseActivity extends Activity {
    protected static final String TAG = "Zenlaro";

    public Handler handler;
    public Thread pendingTask;
    public ComponentFactory componentFactory;
    public List<Byte> featureCodes;
    public ScreenMetrics screen;
    public Session session;

    protected abstract ComponentFactory createComponentFactory();

    protected abstract Session createSession(SessionConfig sessionConfig, SessionListener sessionListener);

    public abstract void setSoftInputMode(int nSoftInputMode);

    protected abstract List<Byte> collectFeatureCodes(Context context);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main-thread handler that the screen host and the worker use to post UI work.
        handler = new Handler(Looper.getMainLooper());
        AppContext app = AppContext.getInstance();
        app.context = getApplicationContext();
        app.client = this;
        app.activity = this;
        app.dataProvider = new DataProvider(this);
        app.orientation = getResources().getConfiguration().orientation;
        // Set before the screen host exists, so the host's first size is correct.
        ScreenMetrics.width = getResources().getDisplayMetrics().widthPixels;

        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        componentFactory = createComponentFactory();
        featureCodes = collectFeatureCodes(this);
        EventConfig config = new EventConfig(new TaskRunner(), false, false, false, 0, false, false, false, false,
                false, (byte) 0, null, false, false);
        // The proxy is an empty string when no proxy is stored.
        config.syncConfig.proxy = new ProxyAddress(((DataProvider) app.dataProvider).getString("proxy", ""));
        AndroidPlatform platform = new AndroidPlatform(this, config);
        app.textSource = platform.texts;
        screen = new ScreenMetrics(this, bar);
        setContentView(screen.layout);
        // The session ends with the activity.
        session = createSession(new SessionConfig(config, false, 100L, screen, null, platform),
                () -> handler.post(this::finish));
        // send reads delegate.settings to build category screens, so the session is wired in here,
        // before any switches run.
        screen.delegate = session;

        String[] args = getIntent().getStringArrayExtra("args");
        // A launch without the extra runs with no switches rather than null.
        final String[] switches = args == null ? new String[0] : args;
        // handleCommand runs off the main thread. A false result or an exception closes the
        // activity, posted through the handler because finish belongs on the main thread.
        pendingTask = new Thread(() -> {
            try {
                if (!session.handleCommand(switches)) {
                    handler.post(this::finish);
                }
            } catch (Exception e) {
                Log.e(TAG, "Start failed", e);
                handler.post(this::finish);
            }
        });
        pendingTask.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen host sees the key first. Keys it does not handle get the default activity
        // behavior.
        return screen.onKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is updated before the host re-measures.
        AppContext.getInstance().orientation = newConfig.orientation;
        screen.onScreenChanged();
    }
}
