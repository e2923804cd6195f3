package androidx.appcompat.widget;

public class w_2 {
    public static String c(String s, int i) {
        return s + i;
    }

    public static StringBuffer d(String s) {
        return new StringBuffer().append(s);
    }
}
