package d5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import app.list.CategoryPath;
import app.model.BaseModel;

/**
 * The model of a category screen: the node at a path of the category tree. An entry's payload is
 * the movelet id of a movelet entry, else the path of the sub-category.
 */
public class CategoryData extends BaseModel {
    public final JSONObject root;
    public final String[] path;
    public final JSONObject node;
    public final JSONArray entries;

    public CategoryData(JSONObject root, String[] path, JSONObject node) {
        this.root = root;
        this.path = path;
        this.node = node;
        JSONArray children = node.optJSONArray("children");
        entries = children == null ? new JSONArray() : children;
    }

    public int getEntryCount() {
        return entries.length();
    }

    public String getItemTitle(int i) {
        return entries.optJSONObject(i).optString("title");
    }

    public Object getItemFlag(int i) {
        JSONObject entry = entries.optJSONObject(i);
        if (entry.optInt("movelet") > 0) {
            return entry.optInt("movelet");
        }
        String[] target = Arrays.copyOf(path, path.length + 1);
        target[path.length] = entry.optString("name");
        return new CategoryPath(target);
    }
}
