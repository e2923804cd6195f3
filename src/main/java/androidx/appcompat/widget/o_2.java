package androidx.appcompat.widget;

import app.text.DataUtils;

public class o_2 {
    /** Parses a registration key, given in hex. */
    public static long d(String s) {
        return DataUtils.parseHexLong(s);
    }
}
