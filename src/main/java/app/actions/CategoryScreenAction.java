/*
 * Runs one shown category as a state. enter makes sure its CategoryAction is prepared and records
 * it as the session's current category, so a later ScreenAction can come back here. Each posted
 * event then maps to the next state. Choosing an entry, stepping to the parent and key search all
 * lead to new CategoryAction or MoveletAction states. Sync wraps a fresh CategoryAction of the
 * same path as its success state.
 */
package app.actions;

import java.util.Arrays;

import app.events.ActionEvent;
import app.events.EventMessage;
import app.events.EventState;
import app.list.CategoryPath;
import app.manager.ManagerFactory;
import app.model.BaseModel;
import app.model.KeyEventData;
import d5.CategoryData;

/**
 * Shows a category and answers what its screen posts: 100 an entry chosen (a category path opens
 * it, a movelet id runs it, a toolbar's "settings" or "info" shows that screen until back,
 * "close-app" ends the client), 241 back to the parent (at the root the client ends), 243 a key
 * (chooses the first entry whose title starts with it), 244 sync.
 */
public class CategoryScreenAction extends EventState {
    public final ManagerFactory managerFactory;
    public final CategoryAction action;

    public CategoryScreenAction(ManagerFactory managerFactory, CategoryAction action) {
        this.managerFactory = managerFactory;
        this.action = action;
    }

    @Override
    public EventState enter() throws Exception {
        // The root fallback from CategoryAction.enter arrives unprepared. An action that was
        // already prepared there is not loaded a second time.
        if (action.node == null) {
            action.prepare();
        }
        managerFactory.session.current = action;
        return this;
    }

    @Override
    public int getOutEventId() {
        // Out event 1 asks the host for a category screen. The data is a CategoryData, which
        // ScreenMetrics renders in a CategoryScreen.
        return 1;
    }

    @Override
    public BaseModel getOutEventData() {
        return new CategoryData(managerFactory.list.root, action.path.segments, action.node);
    }

    @Override
    public EventState onEvent(int type, EventMessage message) throws Exception {
        ManagerFactory mf = managerFactory;
        String[] segments = action.path.segments;
        switch (type) {
            case 100:
                Object chosen = message.getData();
                if (chosen instanceof Integer) {
                    return new MoveletAction(mf, new ScreenAction(0, mf), (Integer) chosen);
                }
                if (chosen instanceof CategoryPath) {
                    return new CategoryAction(mf, (CategoryPath) chosen);
                }
                if ("settings".equals(chosen)) {
                    return new OptionsAction(mf, new ScreenAction(0, mf), null);
                }
                if ("info".equals(chosen)) {
                    return new InfoAction(mf, new ScreenAction(0, mf), false);
                }
                if ("close-app".equals(chosen)) {
                    return new ScreenAction(-1, mf);
                }
                return this;
            case 241:
                if (segments.length == 0) {
                    return new ScreenAction(-1, mf);
                }
                // Drops the last segment, so path a/b/c goes to a/b and a one-segment path goes to
                // the empty root path.
                return new CategoryAction(mf, new CategoryPath(Arrays.copyOf(segments, segments.length - 1)));
            case 243:
                // Both the key and the titles are lower-cased, so typing "s" matches "Sales". The
                // first match in entry order wins, and its flag is replayed as a type-100 choice.
                String key = ((KeyEventData) message.getData()).text.toLowerCase();
                CategoryData data = (CategoryData) getOutEventData();
                for (int i = 0; i < data.getEntryCount(); i++) {
                    if (data.getItemTitle(i).toLowerCase().startsWith(key)) {
                        return onEvent(100, new ActionEvent(data.getItemFlag(i)));
                    }
                }
                return this;
            case 244:
                // The success state is a new CategoryAction rather than this one, so the path is
                // looked up again in the tree the sync has just reloaded. Back while the sync runs
                // returns to this screen unchanged.
                return new SyncAction(mf, new CategoryAction(mf, action.path), this, new ScreenAction(0, mf),
                        (byte) 1, false, null, -1, -1, false);
            default:
                return this;
        }
    }
}
