/*
 * Builds a text screen from the installation id kept in slot 1 and the controller's registered id.
 */
package app.actions;

import app.events.EventState;
import app.manager.ManagerFactory;
import app.model.TextModel;

/**
 * Shows what the client keeps about itself.
 */
public class InfoAction extends TextAction {

    public InfoAction(ManagerFactory managerFactory, ScreenAction back, boolean flag) {
        super(managerFactory, back);
    }

    @Override
    public EventState enter() {
        // Long.MAX_VALUE marks an empty slot. With no slot 1 the screen reads "none" instead of a
        // number.
        long installationId = managerFactory.storage.getLong(1, Long.MAX_VALUE);
        model = new TextModel("Info", "Installation id: " + (installationId == Long.MAX_VALUE ? "none" : installationId)
                + "\nRegistered id: " + managerFactory.controller.registeredId);
        return this;
    }
}
