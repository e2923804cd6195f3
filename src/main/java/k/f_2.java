package k;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Notification builder over android.app.Notification.Builder. The template p gives the small icon
 * and the flags of the built notification; i is "show when", k_3 the group key.
 */
public class f_2 {
    public final Context context;
    public final String channelId;
    public final Notification p = new Notification();
    public boolean i = true;
    public String k_3;
    public e_2 style;
    public Bitmap largeIcon;
    public CharSequence title;
    public CharSequence text;

    public f_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void g(e_2 style) {
        this.style = style;
    }

    public void f(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void e(int flag, boolean on) {
        p.flags = on ? p.flags | flag : p.flags & ~flag;
    }

    public void c(CharSequence text) {
        this.text = text;
    }

    public void d(CharSequence title) {
        this.title = title;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(p.icon).setLargeIcon(largeIcon).setShowWhen(i).setGroup(k_3)
                .setContentTitle(title).setContentText(text).setStyle(style == null ? null : style.style);
        Notification notification = builder.build();
        notification.flags |= p.flags;
        return notification;
    }
}
