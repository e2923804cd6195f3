/*
 * Base of the screens shown inside the host activity. The host is taken from the ScreenMetrics
 * held by the startup delegate. clearViews inflates the layout, findTypedView reads views from it,
 * and postEvent sends user actions to the executor. Subclasses supply data binding, key handling,
 * size changes and dialog closing.
 */
package app.category;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import app.core.BaseActivity;
import app.events.ActionEvent;
import app.events.EventConfig;
import app.events.EventProcessor;
import app.events.StartupDelegate;
import app.model.BaseModel;
import app.payload.Payload;
import geometry.ScreenSize;
import w8.Navigation;

/**
 * A screen built from a layout in the host activity; what the user does is posted to the event
 * processor with the generation of the model shown.
 */
public abstract class BaseScreen {
    public final int layoutRes;
    public final EventConfig config;
    public final StartupDelegate startup;
    public final Navigation callbacks;
    public final BaseActivity host;
    public View view;

    public BaseScreen(int layoutRes, EventConfig config, StartupDelegate startup, Navigation navigation) {
        this.layoutRes = layoutRes;
        this.config = config;
        this.startup = startup;
        this.callbacks = navigation;
        // startup.view must be a ScreenMetrics; anything else fails this cast in the constructor.
        host = ((ScreenMetrics) startup.view).host;
    }

    public Context getScreenContext() {
        return host;
    }

    public <T> T findTypedView(int id, Class<T> cls) {
        // view is null until clearViews runs. An unknown id gives null, and a view of the wrong
        // class raises ClassCastException.
        return cls.cast(view.findViewById(id));
    }

    /** Shows the layout afresh, without the views of an earlier bind. */
    public void clearViews() {
        view = LayoutInflater.from(host).inflate(layoutRes, null);
        host.setContentView(view);
    }

    public void postEvent(int type, ActionEvent message) {
        ScreenMetrics screenMetrics = (ScreenMetrics) startup.view;
        // The message is kept on the host so currentMessage can return it later. The generation is
        // read from the host at post time, so it matches the model last sent by
        // ScreenMetrics.send.
        screenMetrics.message = message;
        startup.executor.dispatch(screenMetrics.generation, type, message);
    }

    public abstract boolean isInteractive();

    public abstract void onScreenChanged(ScreenSize screenSize);

    public abstract boolean onKeyEvent(int keyCode, KeyEvent event);

    public abstract void bindData(BaseModel modelData);

    public abstract void onEventFinished(Payload finishedPayload, EventProcessor processor);

    public abstract void setSideBarVisibility(boolean sideBarVisible);

    public abstract void closeDialogs();
}
