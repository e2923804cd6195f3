/*
 * Holds a toolbar button's values in final fields. MainToolBar tags the button with systemName, or
 * with FOOTER when the id is -99, and a click passes that tag on.
 */
package q8;

import android.graphics.Bitmap;

/**
 * A toolbar button: id, label, icons and the system name of what it does ("sync-data", ...).
 */
public class ToolBarItem {
    public final int id;
    public final String label;
    public final Bitmap icon;
    public final Bitmap iconPressed;
    public final String systemName;

    public ToolBarItem(int id, String label, Bitmap icon, Bitmap iconPressed, String systemName) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.iconPressed = iconPressed;
        this.systemName = systemName;
    }
}
