/*
 * Looks up Android string resources by keys written with dashes.
 */
package app.device;

import android.content.Context;

/**
 * Display texts by key: "category-jump" is the string resource category_jump. A key without a
 * text is shown as it is.
 */
public class TextSource {
    public final Context context;

    public TextSource(Context context) {
        this.context = context;
    }

    public String getText(String key) {
        // getIdentifier returns 0 when no such string exists; only dashes are changed, so letter
        // case must match the resource name.
        int id = context.getResources().getIdentifier(key.replace('-', '_'), "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
