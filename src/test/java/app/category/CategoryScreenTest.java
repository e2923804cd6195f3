/*
 * Drives the category screen of the running client under Robolectric. Each test writes a fixed
 * tree and three movelets into the store, starts the activity with command-line style switches,
 * and then clicks rows, buttons and dialogs or sends keys. It checks titles, paths and the text
 * screen that replaces the category screen. User actions go through act, which sleeps past the
 * event throttle first and drains the main looper after, so the next assertion sees updated views.
 * The tests read the screen's fields directly.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.ZenlaroClientMain41;
import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.Client;
import app.database.DatabaseAccess;
import q8.CategoryDialog;
import v8.ContentView;

/** The category screen as the client shows it, driven through its views and keys. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    /**
     * The root has two quick-launch entries and four children. Orders is a grid of four entries:
     * three movelets and a nested done/old chain. Stock runs movelet 7, reports uses the search
     * layout with subtitles, and tools carries its own toolbar. The expected values below depend
     * on these titles, subtitles and ids.
     */
    static final String TREE = "{title: 'Home', quick: [{title: 'New order', movelet: 7}, {title: 'Count', movelet: 8}],"
            + " children: ["
            + "{name: 'orders', title: 'Orders', subtitle: '3 open', layout: 'grid', children: ["
            + "  {name: 'a', title: 'Open', movelet: 7}, {name: 'b', title: 'Late', movelet: 8},"
            + "  {name: 'c', title: 'Closed', movelet: 9},"
            + "  {name: 'done', title: 'Done', children: [{name: 'old', title: 'Old', children: []}]}]},"
            + "{name: 'stock', title: 'Stock', movelet: 7},"
            + "{name: 'reports', title: 'Reports', subtitle: 'monthly order summary', layout: 'search', children: ["
            + "  {name: 's', title: 'Sales', subtitle: 'per month', movelet: 8},"
            + "  {name: 'k', title: 'Costs', subtitle: 'per year', movelet: 9}]},"
            + "{name: 'tools', title: 'Tools', toolbar: [200, 202, 203, 201], children: [{name: 'x', title: 'X', movelet: 9}]}]}";
    /**
     * A test tells which movelet ran by its content appearing on screen; for example, clicking
     * Late (movelet 8) must show Count form.
     */
    static final String MOVELETS = "[{id: 7, name: 'New order', content: 'Order form'},"
            + " {id: 8, name: 'Count', content: 'Count form'}, {id: 9, name: 'Costs', content: 'Cost table'}]";

    ZenlaroClientMain41 activity;

    /**
     * Fills the store before the client starts, so the start finds the tree and movelets; args are
     * switches such as -start or -category orders.
     */
    void start(String... args) throws Exception {
        DatabaseAccess store = new DatabaseAccess(RuntimeEnvironment.getApplication());
        store.open();
        store.putText("tree", TREE);
        store.putMovelets(new JSONArray(MOVELETS));
        store.db.close();
        activity = Client.start(args);
    }

    /** Waits out the processor's throttle, does what the user does and lets the screen update. */
    static void act(Runnable action) throws Exception {
        Thread.sleep(150);
        action.run();
        Client.idle();
    }

    /** Waits for a text a background job shows. */
    void awaitText(String text) throws Exception {
        // Fails the test if the text doesn't show within the twenty seconds Client.await allows.
        assertTrue(Client.await(() -> shownText().contains(text)));
    }

    CategoryScreen screen() {
        return (CategoryScreen) activity.screen.screen;
    }

    String path() {
        // Joins the path segments with slashes, e.g. orders/done; the root has no segments to
        // join.
        return String.join("/", screen().mData.path);
    }

    String shownText() {
        // Asserts that no category screen is current, so the text read below belongs to the
        // movelet or message screen that replaced it.
        assertNull(activity.screen.screen);
        return activity.screen.textView.getText().toString();
    }

    static List<String> titles(ViewGroup rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads each row's ItemTitle view in order; list rows and dialog rows both have one.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.ItemTitle)).getText().toString());
        }
        return titles;
    }

    static CategoryDialog dialog() {
        // Asserts that the latest dialog is still open, so a dialog that never opened or already
        // closed fails here.
        CategoryDialog dialog = (CategoryDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void choose(CategoryDialog dialog, String title) throws Exception {
        // A title that isn't listed gives -1, getChildAt then returns null, and the click throws.
        int row = titles(dialog.list.itemContainer).indexOf(title);
        act(() -> dialog.list.itemContainer.getChildAt(row).performClick());
    }

    @Test
    public void listShowsEntriesAndFilterKeepsMatches() throws Exception {
        start("-start");
        CategoryScreen screen = screen();
        ViewGroup rows = screen.mListView.itemContainer;
        assertEquals(Arrays.asList("Orders", "Stock", "Reports", "Tools"), titles(rows));
        assertEquals("3 open", ((TextView) rows.getChildAt(0).findViewById(R.id.ItemSubtitle)).getText().toString());
        // The badge shows the entry's child count: Orders holds four entries.
        assertEquals("4", ((TextView) rows.getChildAt(0).findViewById(R.id.ItemBadge)).getText().toString());
        assertEquals("Home", screen.mHeader.title.getText().toString());

        // Reports stays although its title lacks "ord", so subtitles take part in the filter;
        // Orders stays, so the leading space and upper case don't block a match.
        screen.mFooterEntryView.field.setText(" ORD");
        assertEquals(Arrays.asList("Orders", "Reports"), titles(rows));
        screen.mFooterEntryView.field.setText("");
        assertEquals(4, rows.getChildCount());
    }

    @Test
    public void choosingEntryOpensSubCategoryOrRunsMovelet() throws Exception {
        start("-start");
        // Row 0 is Orders, a category, so the click moves into it rather than running a movelet.
        act(() -> screen().mListView.itemContainer.getChildAt(0).performClick());
        assertEquals("orders", path());
        // In the grid, row 0, cell 1 is Late, movelet 8, so Count form must show.
        act(() -> ((LinearLayout) screen().mGridView.rowContainer.getChildAt(0)).getChildAt(1).performClick());
        assertTrue(shownText(), shownText().contains("Count form"));
    }

    @Test
    public void gridColumnsFollowScreenSize() throws Exception {
        start("-category", "orders");
        CategoryScreen screen = screen();
        assertTrue(screen.mData.isGridLayout());
        // Portrait gives three columns, so four entries fill two rows: Open, Late and Closed, then
        // Done.
        assertEquals(3, screen.mColumnCount);
        ViewGroup rows = screen.mGridView.rowContainer;
        assertEquals(2, rows.getChildCount());
        assertEquals("Open", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());

        // Landscape raises the count to six, so all four entries fit in one row of the same screen
        // object.
        RuntimeEnvironment.setQualifiers("w800dp-h470dp-land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(6, screen.mColumnCount);
        assertEquals(1, rows.getChildCount());
        assertEquals(4, ((ViewGroup) rows.getChildAt(0)).getChildCount());
    }

    @Test
    public void searchTableFiltersAndChoosesRows() throws Exception {
        start("-category", "reports");
        CategoryScreen screen = screen();
        // The search layout has no list view and detaches the switch-view button.
        assertNull(screen.mListView);
        assertNull(screen.mHeader.switchViewButton.getParent());
        ViewGroup content = screen.mMainContentLayout;
        // Three children, with the filter field first and the table last.
        assertEquals(3, content.getChildCount());
        assertEquals(screen.mSearchView, content.getChildAt(2));
        assertEquals("Name", ((TextView) screen.mSearchView.headerRow.getChildAt(0)).getText().toString());

        ((ContentView) content.getChildAt(0)).field.setText("YEAR");
        assertEquals(1, screen.mSearchView.getAdapter().getCount());
        // Records the narrow width of column 0, to show that widths grow with the screen.
        int before = screen.mSearchView.columns[0];
        RuntimeEnvironment.setQualifiers("w800dp-h470dp-land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(screen.mSearchView.columns[0] > before);
        // The filtered table holds one row, Costs (movelet 9), so clicking it must show Cost
        // table.
        View row = screen.mSearchView.getAdapter().getView(0, null, screen.mSearchView);
        act(row::performClick);
        assertTrue(shownText().contains("Cost table"));
    }

    @Test
    public void quickLaunchDialogRunsMovelet() throws Exception {
        start("-start");
        // Clicked without act, as the dialog is expected to be open as soon as the click returns.
        screen().mHeader.quickLaunchButton.performClick();
        CategoryDialog dialog = dialog();
        assertEquals(Arrays.asList("New order", "Count"), titles(dialog.list.itemContainer));
        choose(dialog, "New order");
        assertFalse(dialog.isShowing());
        assertTrue(shownText().contains("Order form"));
    }

    @Test
    public void footerMainMenuOpensRootChild() throws Exception {
        start("-category", "orders");
        // Below the root the header's quick-launch button is hidden; the footer's button lists the
        // root's children instead.
        assertFalse(screen().mHeader.quickLaunchButton.isShown());
        screen().mFooter.quickLaunchButton.performClick();
        CategoryDialog dialog = dialog();
        assertEquals(Arrays.asList("Orders", "Stock", "Reports", "Tools"), titles(dialog.list.itemContainer));
        choose(dialog, "Reports");
        assertEquals("reports", path());
    }

    @Test
    public void jumpMenuListsAncestors() throws Exception {
        start("-category", "orders", "done", "old");
        assertTrue(screen().mFooter.jumpButton.isShown());
        screen().mFooter.jumpButton.performClick();
        CategoryDialog dialog = dialog();
        // Ancestors of orders/done/old are listed nearest first, ending with the root's title,
        // Home.
        assertEquals(Arrays.asList("Done", "Orders", "Home"), titles(dialog.list.itemContainer));
        choose(dialog, "Orders");
        assertEquals("orders", path());
        assertFalse(screen().mHasJumpMenu);
    }

    @Test
    public void backGoesToParentThenFinishes() throws Exception {
        start("-category", "orders", "done");
        // The back key and the footer's back button each go up one level; at the root, one more
        // back ends the activity.
        act(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("orders", path());
        act(() -> screen().mFooter.backButton.performClick());
        assertEquals("", path());
        act(() -> screen().mFooter.backButton.performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyInputChoosesFirstMatchingEntry() throws Exception {
        start("-start");
        CategoryScreen screen = screen();
        // Shift alone isn't consumed.
        assertFalse(screen.onKeyEvent(KeyEvent.KEYCODE_SHIFT_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
        // S leads to Stock, the first root entry beginning with S, which runs movelet 7 and shows
        // Order form.
        act(() -> assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_S,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S))));
        assertTrue(shownText().contains("Order form"));
    }

    @Test
    public void syncButtonStartsSync() throws Exception {
        start("-start");
        act(() -> screen().mHeader.syncButton.performClick());
        // The sync screen appears at once; its failure text comes later from a background job,
        // hence awaitText.
        assertTrue(shownText(), shownText().startsWith("Sync"));
        awaitText("Sync with null failed");
    }

    @Test
    public void toolBarReplacesFooter() throws Exception {
        start("-category", "tools");
        CategoryScreen screen = screen();
        // With a category toolbar there is no footer, and the layout's own toolbar view leaves the
        // window; the screen's toolbar sits last in the main layout.
        assertNull(screen.mFooter);
        assertNull(activity.findViewById(R.id.MainMenuCategoryScreenToolBar));
        assertEquals(screen.mMainToolBar, screen.mMainLayout.getChildAt(screen.mMainLayout.getChildCount() - 1));
        // The FOOTER-tagged button opens the main menu with the four root entries.
        screen.mMainToolBar.findViewWithTag("FOOTER").performClick();
        CategoryDialog dialog = dialog();
        assertEquals(4, dialog.list.itemContainer.getChildCount());
        dialog.dismiss();
        assertEquals("Info", ((TextView) screen.mMainToolBar.findViewWithTag("info")).getText().toString());

        // The row and the toolbar lie within the window, the toolbar below the row.
        int[] row = new int[2];
        View firstRow = screen.mListView.itemContainer.getChildAt(0);
        firstRow.getLocationInWindow(row);
        int[] bar = new int[2];
        screen.mMainToolBar.getLocationInWindow(bar);
        assertTrue(firstRow.getHeight() > 0 && row[1] + firstRow.getHeight() <= bar[1]);
        assertTrue(bar[1] + screen.mMainToolBar.getHeight() <= activity.getWindow().getDecorView().getHeight());

        // Each pair is a button tag and the start of the text its screen shows; back must return
        // to tools every time.
        for (String[] button : new String[][] {{"settings", "Options"}, {"info", "Info"}, {"sync-data", "Sync"}}) {
            act(() -> screen().mMainToolBar.findViewWithTag(button[0]).performClick());
            assertTrue(shownText(), shownText().startsWith(button[1]));
            act(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals("tools", path());
        }
        act(() -> screen().mMainToolBar.findViewWithTag("close-app").performClick());
        assertTrue(activity.isFinishing());
    }
}
