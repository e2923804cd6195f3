package images;

import android.content.Context;
import android.graphics.BitmapFactory;

import geometry.ScreenSize;

/**
 * Sizes of bitmap resources.
 */
public class ImageLoader {

    /** The size in pixels of a bitmap resource, read from its bounds without decoding pixels. */
    public static ScreenSize getDrawableSize(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new ScreenSize(options.outWidth, options.outHeight);
    }
}
