package androidx.fragment.app;

import java.util.Vector;

public class g_2 {
    public final Vector a = new Vector();

    public boolean a() {
        return !a.isEmpty();
    }
}
