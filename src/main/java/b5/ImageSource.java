/*
 * Decodes bitmap resources on first use and caches them by resource id. Each named loader picks
 * the pressed or normal drawable of one icon and fetches it through that cache, so repeated calls
 * return the same Bitmap.
 */
package b5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import java.util.HashMap;

/**
 * The images of a screen: bitmap resources, each decoded once. The load methods give the normal
 * or the pressed state.
 */
public class ImageSource {
    public final Context context;
    /**
     * Keeps every decoded bitmap for as long as this object lives.
     */
    public final HashMap<Integer, Bitmap> loaded = new HashMap<>();

    public ImageSource(Context context) {
        this.context = context;
    }

    public Bitmap load(int resId) {
        // computeIfAbsent decodes only on a miss. If decodeResource returns null, as for a
        // resource that is not a bitmap, nothing is cached and the next call tries again.
        return loaded.computeIfAbsent(resId, id -> BitmapFactory.decodeResource(context.getResources(), id));
    }

    /** Switch-view icon shown in grid mode. */
    public Object loadScaled(boolean pressed) {
        return load(pressed ? R.drawable.ic_grid_pressed : R.drawable.ic_grid);
    }

    /** Switch-view icon shown in list mode. */
    public Object loadPlain(boolean pressed) {
        return load(pressed ? R.drawable.ic_list_pressed : R.drawable.ic_list);
    }

    /** Icon of the footer's jump button. */
    public Object loadFooterIcon(boolean pressed) {
        return load(pressed ? R.drawable.ic_jump_pressed : R.drawable.ic_jump);
    }

    /** Icon of the footer's title button. */
    public Object loadFooterAlt(boolean pressed) {
        return load(pressed ? R.drawable.ic_title_pressed : R.drawable.ic_title);
    }

    public Object loadSync(boolean pressed) {
        // The sync button's icon, in its pressed or normal state.
        return load(pressed ? R.drawable.ic_sync_pressed : R.drawable.ic_sync);
    }
}
