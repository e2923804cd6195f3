/*
 * A service that is only started, never bound. On Android 6.0 and later it puts itself in the
 * foreground with an ongoing, low-importance notification, and it runs a background HandlerThread
 * whose WorkerHandler receives each start id. onCreate must run before onStartCommand because it
 * creates workerHandler, and onDestroy quits that thread's looper.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import app.util.TitleProvider;

public class ForegroundService extends Service {
    public WorkerHandler workerHandler;
    public Looper looper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Foreground
        int bootVersion = Build.VERSION.SDK_INT;
        // Below API 23 no notification is built and startForeground is never called.
        if (bootVersion >= Build.VERSION_CODES.M) {
            String channelName = TitleProvider.getTitle(this);

            Intent notificationIntent = new Intent(this, getClass());
            notificationIntent.setAction("StopServiceAction");

            // Channels exist only from API 26, and the channel id here must match the one the
            // builder uses just below.
            if (bootVersion >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        "ForegroundServiceChannelId", channelName, NotificationManager.IMPORTANCE_LOW));
            }
            Notification.Builder permanentNotificationBuilder = bootVersion >= Build.VERSION_CODES.O
                    ? new Notification.Builder(getApplicationContext(), "ForegroundServiceChannelId")
                    : new Notification.Builder(getApplicationContext());

            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(channelName);
            bigTextStyle.bigText("External Service is active");

            permanentNotificationBuilder.setStyle(bigTextStyle);

            Bitmap largeIcon;
            // The large icon is set only below API 26; from then on null is passed.
            if (bootVersion < Build.VERSION_CODES.O) {
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            } else {
                largeIcon = null;
            }

            permanentNotificationBuilder.setLargeIcon(largeIcon);
            permanentNotificationBuilder.setSmallIcon(R.drawable.i99);
            permanentNotificationBuilder.setShowWhen(false);
            permanentNotificationBuilder.setOngoing(true);
            permanentNotificationBuilder.setContentText("External Service is active");
            permanentNotificationBuilder.setGroup("ForegroundServiceChannelGroupId");
            permanentNotificationBuilder.setOnlyAlertOnce(true);

            // Below API 24 the title is set directly as well, in addition to the BigTextStyle
            // title.
            if (bootVersion < Build.VERSION_CODES.N) {
                permanentNotificationBuilder.setContentTitle(channelName);
            }
            Notification notification = permanentNotificationBuilder.build();
            // 5487 is the id passed for this notification; startForeground shows the notification
            // and keeps the service in the foreground until stopForeground.
            startForeground(5487, notification);
        }
        // Work is handled on this background-priority thread instead of the main thread, where
        // service callbacks run.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
        workerHandler = new WorkerHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Quitting ends the HandlerThread's loop, and messages still queued are discarded.
        looper.quit();
        // Exceptions from super.onDestroy or stopForeground are caught and ignored.
        try {
            super.onDestroy();
            stopForeground(true);
        } catch (Exception ex) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // For each start request, deliver the start ID to the worker handler.
        Message msg = workerHandler.obtainMessage();
        // The start id rides in arg1 and is delivered to WorkerHandler.handleMessage on the
        // background thread.
        msg.arg1 = startId;
        workerHandler.sendMessage(msg);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Handler that receives messages from the thread
    public final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
