/*
 * A view that takes no space and draws nothing but stays in the hierarchy, so it still takes part
 * in layout passes. Its two public int fields are plain storage for its owner.
 */
package p7;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An invisible view of no size that watches layout changes; keeps the last keyboard heights seen.
 */
public class LoadingView extends View {
    public int mAlreadyKnownOpenValC;
    public int mAlreadyKnownOpenValF;

    public LoadingView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }
}
