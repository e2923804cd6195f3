package k;

import android.app.Notification;

/** Big-text style of a notification built with f_2. */
public class e_2 {
    public final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public void b(CharSequence title) {
        style.setBigContentTitle(title);
    }

    public void a(CharSequence text) {
        style.bigText(text);
    }
}
