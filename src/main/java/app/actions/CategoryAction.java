/*
 * Resolves a category path against the loaded tree and opens the category screen for it. prepare
 * fills node, which isAvailable and the screen both read, so prepare must run before either of
 * them.
 */
package app.actions;

import org.json.JSONObject;

import app.events.EventState;
import app.list.CategoryList;
import app.list.CategoryPath;
import app.manager.ManagerFactory;

/**
 * Finds a category of the stored tree by its path; entered, it shows that category, or the root
 * when the path is not there.
 */
public class CategoryAction extends EventState {
    public final ManagerFactory managerFactory;
    public final CategoryPath path;
    /**
     * The JSON node the path leads to. It is null until prepare runs, and it stays null when the
     * path is not in the tree.
     */
    public JSONObject node;

    public CategoryAction(ManagerFactory managerFactory, CategoryPath path) {
        this.managerFactory = managerFactory;
        this.path = path;
    }

    public void prepare() throws Exception {
        managerFactory.list.load(false, false);
        node = CategoryList.find(managerFactory.list.root, path);
    }

    public boolean isAvailable() {
        return node != null;
    }

    @Override
    public EventState enter() throws Exception {
        prepare();
        // A missing path falls back to a new action on the empty path, which is the root. That
        // action is unprepared, so the screen prepares it on enter.
        return new CategoryScreenAction(managerFactory,
                isAvailable() ? this : new CategoryAction(managerFactory, new CategoryPath(new String[0])));
    }
}
