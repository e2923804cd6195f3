/*
 * Reads the pixel size of a bitmap resource without keeping a bitmap in memory.
 */
package images;

import android.content.Context;
import android.graphics.BitmapFactory;

import geometry.ScreenSize;

public final class ImageLoader {
   /** The pixel size of a bitmap resource, read from its bounds without decoding the pixels. */
   public static ScreenSize getDrawableSize(Context context, int resId) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // When only the bounds are decoded, the call returns no bitmap and just fills outWidth and
      // outHeight, which the result copies.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(context.getResources(), resId, options);
      return new ScreenSize(options.outWidth, options.outHeight);
   }
}
