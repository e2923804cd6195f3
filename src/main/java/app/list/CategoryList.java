/*
 * Caches the stored category tree as a JSON object and walks it by name paths. load reads the
 * "tree" text from the database when nothing is cached. invalidate drops the cache so that the
 * next load reads again. find is static and works on any root.
 */
package app.list;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.DatabaseAccess;

/**
 * The category tree the last sync stored. Each node is a JSON object with "name", "title", and
 * optionally "subtitle", "movelet" (a movelet id), "layout" and "children".
 */
public class CategoryList {
    public final DatabaseAccess data;
    public int requestedDepth;
    public JSONObject root;

    public CategoryList(DatabaseAccess data) {
        this.data = data;
    }

    public void invalidate(boolean all) {
        // The all argument makes no difference here; the whole cached tree is dropped either way.
        root = null;
    }

    /** Reads the stored tree when it was invalidated, or always with reload; none is an empty root. */
    public void load(boolean reload, boolean flag) throws Exception {
        if (reload || root == null) {
            String tree = data.getText("tree");
            // Malformed stored text makes the JSONObject constructor throw JSONException out of
            // load, and root keeps the value it had before.
            root = tree == null ? new JSONObject() : new JSONObject(tree);
        }
    }

    /** The node at the path under root, or null. */
    public static JSONObject find(JSONObject root, CategoryPath path) {
        JSONObject node = root;
        // For example, segments {"a", "b"} first take root's child named "a", then that node's
        // child "b"; an empty path returns root itself.
        for (int i = 0; node != null && i < path.segments.length; i++) {
            JSONObject found = null;
            JSONArray children = node.optJSONArray("children");
            // When several children share a name, the last match is kept, because the loop does
            // not stop at the first one.
            for (int j = 0; children != null && j < children.length(); j++) {
                JSONObject child = children.optJSONObject(j);
                if (path.segments[i].equals(child.optString("name"))) {
                    found = child;
                }
            }
            // A name with no match sets node to null, which ends the outer loop, so find returns
            // null.
            node = found;
        }
        return node;
    }
}
