/*
 * Base of the text screens. A subclass sets model in its enter, the host shows that model as out
 * event 2, and back hands control to the ScreenAction given at construction. Every other event
 * leaves the state in place.
 */
package app.actions;

import app.events.EventMessage;
import app.events.EventState;
import app.manager.ManagerFactory;
import app.model.BaseModel;
import app.model.TextModel;

/**
 * Shows a text model until back (241), then goes to its ScreenAction.
 */
public abstract class TextAction extends EventState {
    public final ManagerFactory managerFactory;
    public final ScreenAction back;
    public TextModel model;

    public TextAction(ManagerFactory managerFactory, ScreenAction back) {
        this.managerFactory = managerFactory;
        this.back = back;
    }

    @Override
    public int getOutEventId() {
        return 2;
    }

    @Override
    public BaseModel getOutEventData() {
        return model;
    }

    @Override
    public EventState onEvent(int type, EventMessage message) {
        return type == 241 ? back : this;
    }
}
