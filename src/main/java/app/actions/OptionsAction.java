/*
 * Reads the SyncURL and proxy settings from the process-wide DataProvider when entered and shows
 * them as text. A setting that is not set appears as an empty string.
 */
package app.actions;

import app.core.AppContext;
import app.core.DataProvider;
import app.events.EventState;
import app.manager.ManagerFactory;
import app.model.TextModel;

/**
 * Shows the settings the client reads.
 */
public class OptionsAction extends TextAction {

    public OptionsAction(ManagerFactory managerFactory, ScreenAction back, Object options) {
        super(managerFactory, back);
    }

    @Override
    public EventState enter() {
        DataProvider settings = (DataProvider) AppContext.getInstance().dataProvider;
        model = new TextModel("Options", "SyncURL: " + settings.getString("SyncURL", "")
                + "\nProxy: " + settings.getString("proxy", ""));
        return this;
    }
}
