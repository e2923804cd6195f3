/*
 * Looks up a movelet by id in the local store when entered and shows it with its name as title and
 * its content as body. Back follows the TextAction rule.
 */
package app.actions;

import app.errors.AppException;
import app.events.EventState;
import app.manager.ManagerFactory;
import app.model.TextModel;

/**
 * Shows a movelet from the local store; a missing one is logged and reported on the screen.
 */
public class MoveletAction extends TextAction {
    public final int moveletId;

    public MoveletAction(ManagerFactory managerFactory, ScreenAction back, int moveletId) {
        super(managerFactory, back);
        this.moveletId = moveletId;
    }

    @Override
    public EventState enter() {
        String[] movelet = managerFactory.storage.findMovelet(moveletId);
        if (movelet == null) {
            String message = "Movelet " + moveletId + " is not available";
            // The failure goes to the error handler and is also shown on screen, so the log and
            // the user get the same message.
            managerFactory.errorHandler.reportException(new AppException((short) 60, message, null, (byte) 3));
            model = new TextModel("Error", message);
        } else {
            model = new TextModel(movelet[0], movelet[1]);
        }
        return this;
    }
}
