/*
 * Wraps one node of a JSON category tree for the screen views. The constructor reads the node's
 * children, quick and toolbar arrays, the root's children for the footer, and the nodes along the
 * path for the jump menu, and it builds colors and images from the app context. Every getter after
 * that reads those stored arrays by index, so an index must be below the matching count and point
 * to a JSON object. Entries, footer items and jumps share payload, icon and badge, so a node gets
 * the same icon and badge wherever it is shown.
 */
package d5;

import android.text.InputType;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppContext;
import app.list.CategoryList;
import app.list.CategoryPath;
import app.model.BaseModel;
import b5.ColorBundle;
import b5.ColorStyle;
import b5.ImageSource;
import p7.Dimens;
import q8.SearchView;

/**
 * The model of a category screen: the node at a path of the category tree. An entry's payload is
 * the movelet id of a movelet entry, else the path of the sub-category.
 * <p>
 * Node attributes read: "name", "title", "subtitle", "movelet" (id &gt; 0: a movelet entry),
 * "children", "layout" ("list", "grid" or "search"), "quick" (header quick launch: objects with
 * "title" and "movelet") and "toolbar" (ids; without it the footer is shown). The footer's main
 * menu is the root's children; the jump menu is the categories from the root to the parent.
 */
public class CategoryData extends BaseModel {
    public final JSONObject root;
    public final String[] path;
    public final JSONObject node;
    public final JSONArray entries;
    public final JSONArray quick;
    public final JSONArray footer;
    public final JSONArray toolBar;
    public final ArrayList<JSONObject> jumps = new ArrayList<>();
    public final ColorBundle colors;
    public final ImageSource images;

    public CategoryData(JSONObject root, String[] path, JSONObject node) {
        this.root = root;
        this.path = path;
        this.node = node;
        // A missing array becomes an empty one, so its count is 0 instead of failing; toolbar
        // alone keeps null, which hasToolBar reads as no toolbar.
        entries = array(node, "children");
        quick = array(node, "quick");
        footer = array(root, "children");
        toolBar = node.optJSONArray("toolbar");
        // Adds one jump per path level, from the root down to the parent: path [a, b] looks up the
        // prefixes [] (the root) and [a], and never the node itself.
        for (int m = 0; m < path.length; m++) {
            jumps.add(CategoryList.find(root, new CategoryPath(Arrays.copyOf(path, m))));
        }
        colors = new ColorBundle(AppContext.getInstance().context);
        images = new ImageSource(AppContext.getInstance().context);
    }

    public static JSONArray array(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    public static String text(String key) {
        return AppContext.getInstance().textSource.getText(key);
    }

    /** The movelet id of a movelet node, else the path of the node under the parent path. */
    public static Object payload(String[] parent, JSONObject child) {
        // optInt gives 0 for a missing or non-numeric value, so only a positive id makes a
        // movelet; 0 or less falls through to the sub-category path.
        if (child.optInt("movelet") > 0) {
            return child.optInt("movelet");
        }
        // Appends the child's name to a copy of the parent path: parent [a] and name "c" give
        // CategoryPath [a, c], and the parent array is left unchanged.
        String[] target = Arrays.copyOf(parent, parent.length + 1);
        target[parent.length] = child.optString("name");
        return new CategoryPath(target);
    }

    public Object icon(JSONObject child) {
        // Movelet nodes get the movelet icon and all other nodes the category icon.
        return images.load(child.optInt("movelet") > 0 ? R.drawable.ic_movelet : R.drawable.i48);
    }

    /** A sub-category's badge is the number of its entries. */
    public static String badge(JSONObject child) {
        JSONArray children = child.optJSONArray("children");
        // A node with no children array gets no badge; an empty array gives "0".
        return children == null ? null : String.valueOf(children.length());
    }

    @Override
    public ColorBundle getColors() {
        return colors;
    }

    @Override
    public ImageSource getImages() {
        return images;
    }

    public boolean isSearchable() {
        // When the layout is missing or is "list", both this check and isGridLayout are false.
        return "search".equals(node.optString("layout"));
    }

    public boolean isGridLayout() {
        return "grid".equals(node.optString("layout"));
    }

    public boolean isKeyInputEnabled() {
        return true;
    }

    public boolean showsEntries() {
        return true;
    }

    public boolean isHeaderEnabled() {
        return true;
    }

    public int getQuickLaunchCount() {
        return quick.length();
    }

    public Object getQuickLaunchIcon() {
        return images.load(R.drawable.ic_quick);
    }

    public String getQuickTitle() {
        return text("category-quick");
    }

    public String getQuickItemTitle(int m) {
        return quick.optJSONObject(m).optString("title");
    }

    public Object getQuickItemExtra(int m) {
        // Returns the raw movelet id, or 0 when it is absent; quick items never yield a category
        // path.
        return quick.optJSONObject(m).optInt("movelet");
    }

    public Object getQuickItemIcon(int m) {
        return icon(quick.optJSONObject(m));
    }

    public String getQuickItemBadge(int m) {
        return badge(quick.optJSONObject(m));
    }

    public Object getBackgroundImage() {
        return null;
    }

    public int getEntryCount() {
        return entries.length();
    }

    public String getItemTitle(int i) {
        return entries.optJSONObject(i).optString("title");
    }

    public String getItemSubtitle(int i) {
        // Returns null rather than an empty string when the entry has no subtitle; IconListView
        // hides the subtitle row on null.
        return entries.optJSONObject(i).optString("subtitle", null);
    }

    /** The tree has no detail text. */
    public String getItemDetail(int i) {
        return null;
    }

    public String getItemExtra(int i) {
        return entries.optJSONObject(i).optString("name");
    }

    public Object getItemFlag(int i) {
        // Entries sit one level below this node, so their paths extend path.
        return payload(path, entries.optJSONObject(i));
    }

    public Object getItemIconBitmap(int i) {
        return icon(entries.optJSONObject(i));
    }

    public String getItemBadge(int i) {
        return badge(entries.optJSONObject(i));
    }

    /** Flag 0: the filter field is padded on all sides. */
    public Object getFlag(int i) {
        return Boolean.TRUE;
    }

    public int getContentType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    /** Lines of a grid label. */
    public int getGridItems() {
        return 2;
    }

    public int getGridPadding() {
        // Half the column spacing: cells padded this much on each side end up columnSpacing apart,
        // or one pixel less when columnSpacing is odd.
        return Dimens.columnSpacing / 2;
    }

    /** Background of the entries and popups. */
    public int getTheme() {
        return colors.getBackgroundColor();
    }

    public ColorStyle getItemColors() {
        return new ColorStyle((byte) 0, (byte) 2, colors.getTextColor());
    }

    public boolean getItemIcons() {
        return true;
    }

    public boolean getItemLabels() {
        return true;
    }

    public boolean hasToolBar() {
        return toolBar != null;
    }

    public int getToolBarCount() {
        // Valid only when hasToolBar is true, because toolBar is null otherwise.
        return toolBar.length();
    }

    public int getToolBarId(int i) {
        return toolBar.optInt(i);
    }

    public String getToolBarLabel(int i) {
        // The label key is "toolbar-" plus the id, so id 7 reads "toolbar-7".
        return text("toolbar-" + getToolBarId(i));
    }

    public Object getToolBarIcon(int i, boolean pressed) {
        // Id 200 takes the loadSync icon and every other id the loadFooterAlt one, each in its
        // pressed or normal form.
        return getToolBarId(i) == 200 ? images.loadSync(pressed) : images.loadFooterAlt(pressed);
    }

    public boolean isToolBarVisible() {
        return true;
    }

    public int getFooterItemCount() {
        return footer.length();
    }

    public String getMainMenuTitle() {
        return text("category-main-menu");
    }

    public Object getMainIcon() {
        return images.load(R.drawable.ic_menu);
    }

    public String getFooterItemTitle(int m) {
        return footer.optJSONObject(m).optString("title");
    }

    public Object getFooterItemEntry(int m) {
        // Footer items are the root's children, so their parent path is empty and a sub-category's
        // path is just [name].
        return payload(new String[0], footer.optJSONObject(m));
    }

    public Object getFooterItemIcon(int m) {
        return icon(footer.optJSONObject(m));
    }

    public String getFooterItemBadge(int m) {
        return badge(footer.optJSONObject(m));
    }

    public int getJumpCount() {
        return jumps.size();
    }

    public String getJumpTitle(int m) {
        return jumps.get(m).optString("title");
    }

    public Object getJumpDetail(int m) {
        // Uses the same prefix the constructor used for jumps.get(m), so a jump's title and target
        // name the same node.
        return new CategoryPath(Arrays.copyOf(path, m));
    }

    public Object getJumpIcon(int m) {
        return icon(jumps.get(m));
    }

    public String getJumpFlag(int m) {
        return badge(jumps.get(m));
    }

    public String getFooterTitle() {
        return node.optString("title");
    }

    public String getFooterSubtitle() {
        // Returns null when the node has no subtitle.
        return node.optString("subtitle", null);
    }

    public ColorStyle getDefaultStyle() {
        return new ColorStyle((byte) 1, (byte) 1, colors.getTextColor());
    }

    /** Row layout of the popups. */
    public int getDialogConfig() {
        return R.layout.listview_icon_text_item_movcat;
    }

    /** Popup rows show icons. */
    public boolean getDialogFlags() {
        return true;
    }

    /** Pixel widths of the search table's columns: the view's inner width shared by weight. */
    public int[] createColumns(int width, int[] weights, SearchView view) {
        // Worked case: width 500, padding 10 on each side and weights [1, 2, 3] give inner 480,
        // sum 6 and columns 80, 160 and 240.
        int sum = 0;
        for (int weight : weights) {
            sum += weight;
        }
        int inner = width - view.getPaddingLeft() - view.getPaddingRight();
        int[] columns = new int[weights.length];
        for (int i = 0; i < weights.length; i++) {
            // Integer division drops remainders, so weights [1, 1, 1] on inner 100 give 33 each
            // and one pixel goes unused; weights summing to 0 throw ArithmeticException here,
            // while an empty array returns an empty result.
            columns[i] = inner * weights[i] / sum;
        }
        return columns;
    }
}
