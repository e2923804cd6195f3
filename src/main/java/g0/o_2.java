package g0;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class o_2 {
    /** A started request queue over the given stack, or the default stack when it is null. */
    public static f0.p_2 a(Context context, h_2 stack) {
        f0.p_2 queue = new f0.p_2(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(stack != null ? stack : new h_2()));
        queue.start();
        return queue;
    }
}
