/*
 * Works out its target each time it is entered, so it uses whatever category the session holds at
 * that moment.
 */
package app.actions;

import app.events.EventState;
import app.list.CategoryPath;
import app.manager.ManagerFactory;

/**
 * Where a finished action goes: code -1 ends the client; any other code returns to the category
 * the user was at, or to the root.
 */
public class ScreenAction extends EventState {
    public final int code;
    public final ManagerFactory managerFactory;

    public ScreenAction(int code, ManagerFactory managerFactory) {
        this.code = code;
        this.managerFactory = managerFactory;
    }

    @Override
    public EventState enter() {
        ManagerFactory mf = managerFactory;
        if (code == -1) {
            // A null next state is returned after tasks.onDone, so no screen follows.
            mf.tasks.onDone();
            return null;
        }
        CategoryAction current = mf.session.current;
        // Before any category has been visited, session.current is null and the root is shown.
        return new CategoryScreenAction(mf, current != null ? current : new CategoryAction(mf, new CategoryPath(new String[0])));
    }
}
