/*
 * Builds and drives a category menu screen. bindData reads a CategoryData model and fills, in this
 * order, the header, an optional entry view, then a search table, a grid or an icon list, and
 * finally a toolbar or a footer. The shown items live in mVisibleEntries: filterEntries refills
 * it, the grid and list populate from it, and onQueryChanged and onScreenChanged repopulate them
 * later. Header, footer and jump buttons collect ListItems into a CategoryDialog, or post a lone
 * item at once. Most methods read mData, so bindData must run before any other callback.
 */
package app.category;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import java.util.ArrayList;
import java.util.Objects;

import app.model.KeyEventData;
import app.model.BaseModel;
import b5.ColorBundle;
import b5.ColorStyle;
import b5.ImageSource;
import app.events.ActionEvent;
import app.events.EventConfig;
import app.events.EventProcessor;
import app.events.StartupDelegate;
import d5.CategoryData;
import g8.GridView;
import g8.IconListView;
import g8.ItemListener;
import g8.ListItem;
import h2.KeyUtils;
import h9.Device;
import geometry.ScreenSize;
import h9.TextViewUtils;
import app.core.AppContext;
import images.ImageLoader;
import m8.HeaderListener;
import app.text.DataUtils;
import app.payload.JumpPayload;
import app.payload.Payload;
import n8.BackListener;
import p7.Dimens;
import p7.LoadingView;
import p7.ViewFactory;
import q8.CategoryDialog;
import q8.JumpListener;
import q8.MainToolBar;
import q8.SearchAdapter;
import q8.SearchView;
import q8.ToolBarItem;
import v5.ModelWrapper;
import v8.ContentListener;
import v8.ContentView;
import w8.Navigation;
import app.device.TextSource;

/**
 * Implements the listener interfaces of its own child views, so the header, footer, toolbar, grid,
 * list, search view and dialogs all call back into this one object.
 */
public class CategoryScreen extends BaseScreen implements ItemListener, BackListener, HeaderListener, CategoryDialog.DialogListener, DialogInterface.OnCancelListener, JumpListener, ContentListener, View.OnClickListener {

    public static final String TAG = CategoryScreen.class.getSimpleName();

    // Category data
    public CategoryData mData;

    // Views
    public HeaderBar mHeader;
    /**
     * Stays null until bindData runs; closeDialogs posts its work through this layout.
     */
    public LinearLayout mMainLayout = null;

    public FooterBar mFooter;
    /**
     * mDummyLayout is the spacer strip placed under the entry view; it exists only when that entry
     * view is built.
     */
    public LinearLayout mMainContentLayout = null, mDummyLayout;
    /**
     * Created only when the category has entries, can be left and is not searchable; closeDialogs
     * checks it for null before reading its options.
     */
    public ContentView mFooterEntryView;
    public IconListView mListView;
    public GridView mGridView;
    public SearchView mSearchView;
    public CategoryDialog mContextDialog;

    // Data
    public int mColumnCount = 3;
    /**
     * Set in bindData to the height of the i48 drawable; updateColumnCount derives the column
     * width from it, so it must be set before that call.
     */
    public int mRowHeight = 0;
    /**
     * Cleared and refilled in place by filterEntries, then handed to the grid or list when they
     * are populated.
     */
    public final ArrayList<ListItem> mVisibleEntries = new ArrayList<ListItem>();
    public MainToolBar mMainToolBar = null;
    /**
     * mCanLeaveCategory starts true and is ANDed with showsEntries on every bind, so once it is
     * false it stays false for the life of this screen.
     */
    public boolean mCanLeaveCategory = true, mIsTouchDevice;
    /**
     * Set only in the footer branch of bindData, when there are three or more jump targets;
     * showJumpMenu does nothing while it is false.
     */
    public boolean mHasJumpMenu;
    /**
     * Starts as a layout from ViewFactory and is replaced by the DummyLinearLayout view when the
     * entry view is built; it is also passed to the SearchView and used as a focus holder.
     */
    public LinearLayout mDummyTableLayout;

    public ScreenSize mScreenSize;

    /**
     * Records only the size and the device kind and makes a placeholder layout; all views are
     * built later in bindData.
     */
    public CategoryScreen(ScreenSize size, EventConfig config, StartupDelegate startup, Navigation navigation) {
        super(R.layout.main_menu_category_screen, config, startup, navigation);
        mScreenSize = size;
        mDummyTableLayout = ViewFactory.createLayout();
        mIsTouchDevice = Device.isTouchDevice(getScreenContext());
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void onScreenChanged(ScreenSize screenSize) {
        // Searchable categories get a new column set and adapter for the new width and return
        // early; grid categories recompute the column count and rebuild their rows; plain list
        // categories only record the new size.
        int width = screenSize.width;
        mScreenSize = screenSize;
        if (mData.isSearchable() && mSearchView != null) {
            // Rebuild the search columns and adapter for the new width
            mSearchView.setAdapter(null);
            mSearchView.viewWidth = width;
            mSearchView.columns = mSearchView.data.createColumns(width, mSearchView.columnSettings, mSearchView);
            mSearchView.updateLayout(true);
            mSearchView.invalidate();
            SearchAdapter adapter = new SearchAdapter(mSearchView.getContext(), mSearchView.data,
                    mSearchView.wrapper, mSearchView, mSearchView.columns, mSearchView.listener);
            mSearchView.adapter = adapter;
            adapter.owner = mSearchView;
            mSearchView.setAdapter(adapter);
            return;
        }
        // The null check skips screens whose grid was never built, such as list categories.
        if (mData.isGridLayout() && !mData.isSearchable() && mGridView != null) {
            updateColumnCount();
            mGridView.rowContainer.removeAllViewsInLayout();
            mGridView.populate(mColumnCount, mVisibleEntries);
            mGridView.invalidate();
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed. Other keys become text only when the model enables key input,
        // and a key that yields blank text is left unhandled by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // Back button
            onBackRequested();
            return true;
        } else if (mData.isKeyInputEnabled()) {
            String value = KeyUtils.toText(keyCode, event.getUnicodeChar());
            if (DataUtils.isBlank(value)) {
                return false;
            }
            KeyEventData keyEventData = new KeyEventData(value, null);
            postEvent(243, new ActionEvent(keyEventData));
            return true;
        }
        return false;
    }

    @Override
    public void bindData(BaseModel modelData) {
        // Old views are cleared first, so each bind rebuilds the screen from scratch. Order
        // matters later on: mRowHeight must be set before updateColumnCount, and filterEntries
        // must fill mVisibleEntries before the grid or list is populated.
        clearViews();

        mData = (CategoryData) modelData;

        ColorBundle colors = modelData.getColors();
        ImageSource images = modelData.getImages();

        // Set the row height
        mRowHeight = ImageLoader.getDrawableSize(getScreenContext(), R.drawable.i48).height;

        updateColumnCount();

        // For example, a category whose showsEntries is false suppresses the entry view below, and
        // this screen stays that way on later binds.
        mCanLeaveCategory = mCanLeaveCategory && mData.showsEntries();

        // Set up the header
        mHeader = TextViewUtils.createHeader(host, mData, R.id.MainMenuCategoryTitleBar,
                callbacks, null);

        if (mData.isHeaderEnabled()) { // Icons of the switch view button
            // Grid categories take the scaled images for the switch button and list categories the
            // plain ones.
            if (mData.isGridLayout()) {
                mHeader.switchViewButton.setIcons((Bitmap) images.loadScaled(false), (Bitmap) images.loadScaled(true));
            } else {
                mHeader.switchViewButton.setIcons((Bitmap) images.loadPlain(false), (Bitmap) images.loadPlain(true));
            }
            mHeader.setSwitchViewButtonEnabled(true);
        }
        // The listener is set even when the switch button was not enabled above.
        mHeader.setSwitchViewButtonListener(this);
        if (mData.getQuickLaunchCount() > 0) {
            int quickLaunchCount = mData.getQuickLaunchCount();

            mHeader.setQuickLaunchButtonEnabled(true);
            // The quick launch button uses the same icon for both of its arguments.
            mHeader.quickLaunchButton.setIcons((Bitmap) mData.getQuickLaunchIcon(),
                        (Bitmap) mData.getQuickLaunchIcon());
            mHeader.buttonContainer.refreshButton(mHeader.quickLaunchButton);
            mHeader.refreshLayout();
            mHeader.setQuickLaunchButtonListener(this);
        } else {
            mHeader.setQuickLaunchButtonEnabled(false);
        }

        mMainLayout = findTypedView(R.id.MainMenuCategoryScreen, LinearLayout.class);
        mMainLayout.setContentDescription("MainLayout");
        mMainLayout.setTag(R.id.tag_question_view, true);

        ImageView backgroundImage = findTypedView(R.id.MainMenuCategoryScreenBackgroundImage,
                ImageView.class);
        Bitmap backgroundImageBitmap = (Bitmap)mData.getBackgroundImage();
        backgroundImage.setImageBitmap(backgroundImageBitmap);

        mMainContentLayout = findTypedView(R.id.MainMenuCategoryScreenMainContent,
                LinearLayout.class);
        mMainContentLayout.setContentDescription("MainContentLayout");

        // Add entry view if there are entries
        if (mData.getEntryCount() > 0 && mCanLeaveCategory && !mData.isSearchable()) {
            boolean createAllPadding = false;
            try {
                // Unboxing a null flag throws NullPointerException and a non-Boolean value throws
                // ClassCastException; both are caught, so createAllPadding keeps false.
                createAllPadding = (Boolean) mData.getFlag(0);
            } catch (Exception e) {
                // Treat a missing or invalid flag as false
            }

            mFooterEntryView = new ContentView(getScreenContext(), true,
                    createAllPadding, mData.getContentType(), colors, images, this, null);
            // Index 0 places the entry view above all content added to this layout afterwards.
            mMainContentLayout.addView(mFooterEntryView, 0);

            // The placeholder from the constructor is replaced here by the layout's own dummy
            // view, which then takes focus.
            mDummyTableLayout = findTypedView(R.id.DummyLinearLayout, LinearLayout.class);
            mDummyTableLayout.requestFocus();

            // The spacer is content-padding tall, matches the background colour and sits after the
            // entry view.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Dimens.contentPadding);

            mDummyLayout = new LinearLayout(getScreenContext());
            mDummyLayout.setLayoutParams(layoutParams);
            mDummyLayout.setBackgroundColor(colors.getBackgroundColor());
            mMainContentLayout.addView(mDummyLayout);
        }

        // Content of bundle
        filterEntries(false, null);

         if (mData.isSearchable()) {
            // In search mode the switch button is disabled and also taken out of the header's
            // button container.
            mHeader.setSwitchViewButtonEnabled(false);
            mHeader.buttonContainer.removeView(mHeader.switchViewButton);

            mSearchView = new SearchView(getScreenContext(), mData, new ModelWrapper(mData),
                    mScreenSize.width, startup, mDummyTableLayout, this);
            int padding = Dimens.searchPadding;
            mSearchView.setPadding(padding, 0, padding, padding);
            // Rows are added in order: the search field row, the column header row, then the
            // result table itself.
            mMainContentLayout.addView(mSearchView.getSearchTableRow());
            mMainContentLayout.addView(mSearchView.getHeaderTableRow());
            mMainContentLayout.addView(mSearchView);
        } else { // Show icons?
            // Show the list or grid layout menu?
            if (mData.isGridLayout()) {
                mGridView = new GridView(getScreenContext(), colors, images,
                        mData.getGridItems(), mData.getGridPadding(), this, true);
                mGridView.setMarginAndPadding(mData);
                mGridView.populate(mColumnCount, mVisibleEntries);
                TextViewUtils.applyStyle(mGridView, mData.getTheme(), mData.getColors().getTextColor());
                mMainContentLayout.addView(mGridView);
            } else {
                mListView = new IconListView(getScreenContext(), colors, mData.getItemColors(),
                        mData.getItemIcons(), mData.getItemLabels(), this,
                        R.layout.listview_icon_text_item_movcat);
                mListView.setMarginAndPadding(mData);
                mListView.populate(mVisibleEntries);
                TextViewUtils.applyStyle(mListView, mData.getTheme(), mData.getColors().getTextColor());
                mMainContentLayout.addView(mListView);
            }
        }

        // Set up footer or toolbar
        if (mData.hasToolBar()) {
            int count = mData.getToolBarCount();
            ArrayList<ToolBarItem> items = new ArrayList();

            View toolbar = findTypedView(R.id.MainMenuCategoryScreenToolBar, View.class);
            mMainLayout.removeView(toolbar);

            if (mData.getFooterItemCount() > 0) {
                // The id -99 marks a leading main menu item, added only when there are footer
                // items.
                items.add(new ToolBarItem(-99, mData.getMainMenuTitle(),
                        (Bitmap) mData.getMainIcon(), (Bitmap) mData.getMainIcon(), null));
            }

            // Add items that are part of the toolbar, if any.
            for (int i = 0; i < count; i++) {
                TextSource textSource = AppContext.getInstance().textSource;
                // Fails fast with NullPointerException if the app has no text source.
                Objects.requireNonNull(textSource);
                String systemName;

                // Toolbar ids 200, 202 and 203 get their own system names; any other id falls back
                // to info.
                switch (mData.getToolBarId(i)) {
                    case 200:
                        systemName = "sync-data";
                        break;
                    case 202:
                        systemName = "settings";
                        break;
                    case 203:
                        systemName = "close-app";
                        break;
                    default:
                        systemName = "info";
                }
            items.add(new ToolBarItem(mData.getToolBarId(i), mData.getToolBarLabel(i),
                (Bitmap) mData.getToolBarIcon(i, false), (Bitmap) mData.getToolBarIcon(i, true), systemName));
        }

        mMainToolBar = new MainToolBar(getScreenContext(), items);
        mMainToolBar.setMainMenuToolBarListener(this);

        if (mData.isToolBarVisible()) {
            mMainToolBar.setVisibility(View.VISIBLE);
        } else {
            mMainToolBar.setVisibility(View.GONE);
        }

        // Show the main toolbar
        TextViewUtils.addToolBar(colors.getToolBar(), mMainToolBar, 0);

        // Hide the toolbar while the soft keyboard is open
        ViewGroup rootView = mMainLayout;
        final LoadingView view = new LoadingView(getScreenContext());
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect screenRect = new Rect();
                        view.getWindowVisibleDisplayFrame(screenRect);

                        int windowHeight = view.getRootView().getHeight();
                        int keyboardHeight = windowHeight - (screenRect.bottom - screenRect.top);

                        // Hides the toolbar when the height goes from 100 or less to above 100;
                        // the listener then removes itself, so this happens at most once per bind.
                        if (view.mAlreadyKnownOpenValC <= 100 && keyboardHeight > 100) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            mMainToolBar.setVisibility(View.GONE);
                        }
                        // The last height is stored on the probe view so the next layout pass can
                        // detect a crossing of the threshold.
                        view.mAlreadyKnownOpenValC = keyboardHeight;
                    }
                });
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect screenRect = new Rect();
                        view.getWindowVisibleDisplayFrame(screenRect);

                        int windowHeight = view.getRootView().getHeight();
                        int keyboardHeight = windowHeight - (screenRect.bottom - screenRect.top);

                        // Shows the toolbar when the height goes from above 100 to 100 or less;
                        // like the listener above, it removes itself after acting once.
                        if (view.mAlreadyKnownOpenValF > 100 && keyboardHeight <= 100) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            mMainToolBar.setVisibility(View.VISIBLE);
                        }
                        view.mAlreadyKnownOpenValF = keyboardHeight;
                    }
                });
        // The probe is added only if it has no parent yet.
        if (view.getParent() == null) {
            rootView.addView(view);
        }
        // The toolbar is added last, below all the content.
        mMainLayout.addView(mMainToolBar);
        } else {
            // Use the footer
            mFooter = findTypedView(R.id.MainMenuCategoryScreenToolBar, FooterBar.class);
            TextViewUtils.setupFooter(mFooter, mData);
            mFooter.setNavigationListener(this);

            // The jump button appears only with at least three jump targets; two or fewer leave
            // mHasJumpMenu false.
            if (mData.getJumpCount() >= 3) {
                mHasJumpMenu = true;
                mFooter.setJumpButton(mData.getFooterTitle(), (Bitmap) images.loadFooterIcon(false),
                    (Bitmap) images.loadFooterIcon(true));
            } else {
                mHasJumpMenu = false;
            }

            mFooter.setTitleButton(mData.getFooterSubtitle(), (Bitmap) images.loadFooterAlt(false),
                (Bitmap) images.loadFooterAlt(true));

            if (mData.getFooterItemCount() > 0) {
                int entryCount = mData.getFooterItemCount();
                Bitmap mainIcon = (Bitmap) mData.getMainIcon();
                // Both states use the main icon, and the button is shown only when that icon is
                // non-null.
                Bitmap mainIconPressed = (Bitmap) mData.getMainIcon();
                mFooter.quickLaunchButton.setIcons(mainIcon, mainIconPressed);
                mFooter.quickLaunchButton.setVisibility(
                    mainIcon != null && mainIconPressed != null);
                mFooter.setQuickLaunchButtonListener(this);
            } else {
                mFooter.setQuickLaunchButtonEnabled(false);
            }
        }

        // On touch devices the dummy holders give up focus and the first grid icon takes it; on
        // other devices the dummy holder stays focusable.
        if (mIsTouchDevice) {
            if (mDummyTableLayout != null) {
                mDummyTableLayout.setFocusable(false);
            } else if (mDummyLayout != null) {
                mDummyLayout.setFocusable(false);
            }

            //Grid mode
            if (mData.isGridLayout() && mGridView != null) {
                if (mGridView.rowContainer.getChildCount() > 0) {
                    // Each child of rowContainer is a row LinearLayout, and the first child of the
                    // first row is the top-left icon.
                    View firstIcon = ((LinearLayout) mGridView.rowContainer.getChildAt(0)).getChildAt(0);
                    firstIcon.setFocusable(true);
                    firstIcon.setFocusableInTouchMode(Device.isTouchDevice(mGridView.getContext()));
                    firstIcon.requestFocus();
                }
            }
        } else {
            if (mDummyTableLayout != null) {
                mDummyTableLayout.setFocusable(true);
            } else if (mDummyLayout != null) {
                mDummyLayout.setFocusable(true);
            }
        }
    }

    /**
     * Column width is the row height times 2.5 in landscape or 2 in portrait, plus spacing.
     * Portrait example: width 1080, row height 48, spacing 8 gives 1080 / 104 = 10 columns.
     */
    public final void updateColumnCount() {
        if (AppContext.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division truncates; e.g. width 1080, row height 48 and spacing 8 gives 1080
            // / 128 = 8 columns in landscape. A zero row height with zero spacing would
            // divide by zero.
            mColumnCount = mScreenSize.width / (int) ((float)mRowHeight * 2.5f + Dimens.columnSpacing);
        } else {
            mColumnCount = mScreenSize.width / (int) ((float)mRowHeight * 2 + Dimens.columnSpacing);
        }
    }

    /**
     * When searchFrag is true an entry stays only if its lower-cased title or subtitle contains
     * filter, so callers must pass filter already lower-cased. With searchFrag false, filter is
     * never read and may be null. Search results use the ListItem form without the first-item
     * flag.
     */
    public final void filterEntries(boolean searchFrag, String filter) {
        mVisibleEntries.clear();

        int entryCount = mData.getEntryCount();

        for (int i = 0; i < entryCount; i++) {
            String title = mData.getItemTitle(i);
            String subTitle = mData.getItemSubtitle(i);
            // E.g. filter oil keeps the title Oil Check, and also the title Service with the
            // subtitle Oil change.
            if (searchFrag &&
                    !title.toLowerCase().contains(filter) &&
                    !(subTitle != null &&
                            subTitle.toLowerCase().contains(filter))) {
                continue;
            }
            if (searchFrag) {
                mVisibleEntries.add(new ListItem(i,
                        mData.getItemTitle(i),
                        mData.getItemSubtitle(i),
                        mData.getItemDetail(i),
                        mData.getItemExtra(i),
                        mData.getItemFlag(i),
                        (Bitmap) mData.getItemIconBitmap(i),
                        mData.getItemColors(),
                        (byte) 0,
                        mData.getItemBadge(i)));
            } else {
                mVisibleEntries.add(new ListItem(
                        i,
                        mData.getItemTitle(i),
                        mData.getItemSubtitle(i),
                        mData.getItemDetail(i),
                        mData.getItemExtra(i),
                        mData.getItemFlag(i),
                        (Bitmap) mData.getItemIconBitmap(i),
                        mData.getItemColors(),
                        (byte) 0,
                        i == 0 && mIsTouchDevice,
                        mData.getItemBadge(i)));
            }
        }
    }

    /**
     * Appends one item per footer entry to the caller's list, with the title used for both text
     * slots, and returns the main menu title to use as the dialog heading.
     */
    public final String collectFooterEntries(ArrayList<ListItem> contextMenuItems) {
        String lastCategoryName = mData.getMainMenuTitle();

        // Add entries from context menu item
        for (int m = 0; m < mData.getFooterItemCount(); m++) {
            contextMenuItems.add(new ListItem(
                    m,
                    mData.getFooterItemTitle(m),
                    mData.getFooterItemTitle(m),
                    null,
                    null,
                    mData.getFooterItemEntry(m),
                    (Bitmap) mData.getFooterItemIcon(m),
                    mData.getDefaultStyle(),
                    (byte) 0,
                    m == 0 && mIsTouchDevice,
                    mData.getFooterItemBadge(m)));
        }
        return lastCategoryName;
    }

    @Override
    public void onQueryChanged(View view, String query) {
        // The query is lower-cased and trimmed here, which filterEntries needs. Searchable list
        // categories are not repopulated, since their rows live in the SearchView.
        filterEntries(true, query.toLowerCase().trim());
        if (mData.isGridLayout()) {
            mGridView.rowContainer.removeAllViewsInLayout();
            mGridView.populate(mColumnCount, mVisibleEntries);
            mGridView.invalidate();
        } else {
            if (!mData.isSearchable()) {
                mListView.itemContainer.removeAllViewsInLayout();
                mListView.populate(mVisibleEntries);
                mListView.invalidate();
            }
        }
    }

    public final void showCategoryPopup(ArrayList<ListItem> contextMenuItems, String categoryName,
                                   Bitmap mainIconBitmap, boolean backOrFooterCall) {
        // A single item gets no dialog: its payload is posted at once. An empty list still opens a
        // dialog.
        if (contextMenuItems.size() == 1) {
            ListItem singleItem = contextMenuItems.get(0);
            postEvent(100, new ActionEvent(singleItem.payload));
        } else {
            mContextDialog =
                    new CategoryDialog(categoryName, mData.getColors(), contextMenuItems, this,
                mainIconBitmap, mData.getDialogConfig(), mData.getDialogFlags(), true, mData.getTheme(), mData.getImages());
            mContextDialog.getWindow()
                    .setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

            // Footer calls anchor the dialog at the bottom centre and header calls at the top
            // right, both without dimming.
            if (backOrFooterCall) {// Show from the bottom
                int offsetX = ScreenMetrics.width / 2;
                WindowManager.LayoutParams attributes = mContextDialog.getWindow().getAttributes();
                attributes.dimAmount = 0.0f;
                attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                attributes.x = offsetX;
                mContextDialog.show();
            } else { // Show from the right
                WindowManager.LayoutParams attributes = mContextDialog.getWindow().getAttributes();
                attributes.dimAmount = 0.0f;
                attributes.gravity = Gravity.TOP | Gravity.RIGHT;
                mContextDialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) { // Header and footer
        ArrayList<ListItem> contextMenuItems = new ArrayList<ListItem>();
        String categoryName = "";
        Bitmap mainIconBitmap = null;

        // Views are told apart by their tag. Any tag other than HEADER or FOOTER leaves the list
        // empty and the heading blank, and showCategoryPopup then opens an empty dialog.
        if (view.getTag().equals("HEADER")) {
            categoryName = mData.getQuickTitle();
            // Add entries from context menu item
            for (int m = 0; m < mData.getQuickLaunchCount(); m++) {
                contextMenuItems.add(new ListItem(
                        m,
                        mData.getQuickItemTitle(m),
                        mData.getQuickItemTitle(m),
                        null,
                        null,
                        mData.getQuickItemExtra(m),
                        (Bitmap) mData.getQuickItemIcon(m),
                        mData.getDefaultStyle(),
                        (byte) 0,
                        m == 0 && mIsTouchDevice,
                        mData.getQuickItemBadge(m)));
            }
            mainIconBitmap = (Bitmap) mData.getQuickLaunchIcon();
        } else if (view.getTag().equals("FOOTER")) {
            categoryName = collectFooterEntries(contextMenuItems);
            mainIconBitmap = (Bitmap) mData.getMainIcon();
        }

        // Only the footer opens its popup from the bottom; the header and any other view open it
        // from the top right.
        boolean backOrFooterCall = view.getTag().equals("FOOTER");
        showCategoryPopup(contextMenuItems, categoryName, mainIconBitmap, backOrFooterCall);
    }

    @Override
    public void showJumpMenu() {
        // Jump targets are listed in reverse, so the touch focus flag goes on the last index,
        // which is the first row shown. E.g. 4 targets give rows 3, 2, 1, 0.
        if (mHasJumpMenu) {
            ArrayList<ListItem> contextMenuItems = new ArrayList<>();
            int lastIndex = mData.getJumpCount() - 1;
            for (int m = lastIndex; m >= 0; m--) {
                contextMenuItems.add(new ListItem(
                        m,
                        mData.getJumpTitle(m),
                        mData.getJumpTitle(m),
                        null,
                        null,
                        mData.getJumpDetail(m),
                        (Bitmap) mData.getJumpIcon(m),
                        new ColorStyle((byte) 0, (byte) 1, Color.BLACK),
                        (byte) 0,
                        m == lastIndex && mIsTouchDevice,
                        mData.getJumpFlag(m)));
            }
            String categoryName =
                    AppContext.getInstance().textSource.getText("category-jump");

            mContextDialog = new CategoryDialog(categoryName, mData.getColors(), contextMenuItems, this, null,
                    mData.getDialogConfig(), mData.getDialogFlags(), false, mData.getTheme(), mData.getImages());
            WindowManager.LayoutParams attributes = mContextDialog.getWindow().getAttributes();
            // Unlike the header and footer popups, this dialog dims the screen behind it and sits
            // at the bottom right.
            attributes.dimAmount = 0.4f;
            attributes.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mContextDialog.show();
        }
    }

    @Override
    public void onEventFinished(Payload finishedPayload, EventProcessor processor) {
    }

    @Override
    public void onActionResult(int requestCode, Object data) {
        // Results from other screens are forwarded as action events after Device.prepare.
        Device.prepare();
        postEvent(100, new ActionEvent(data));
    }

    @Override
    public void onSyncData() {
        Device.prepare();
        postEvent(244, new ActionEvent(new JumpPayload(0)));
    }

    @Override
    public void setSideBarVisibility(boolean sideBarVisible) {
        mHeader.setSideBarButtonVisibility(sideBarVisible);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onBackRequested() {
        // Back posts only when no toolbar is shown; in toolbar mode a back request does nothing.
        if (!mData.hasToolBar()) {
            Device.prepare();
            postEvent(241, null);
        }
    }

    @Override
    public void closeDialogs() {
        // Dismissal is posted to the main layout's queue, so it runs on the UI thread after the
        // current work, while the finishActivity request below runs right away when the entry view
        // is closable.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mContextDialog != null) {
                    if (mContextDialog.isShowing()) {
                        mContextDialog.dismiss();
                    }
                }
            }
        });
        if (mFooterEntryView != null && mFooterEntryView.options.closable) {
            AppContext.getInstance().activity.finishActivity(55555);
        }
    }
}
