/*
 * Bridges a java.util.Timer to a Handler: each time the timer fires, run posts one empty message,
 * so the work happens on the handler's thread.
 */
package timing;

import android.os.Handler;

import java.util.TimerTask;

/** Runs on the Timer thread and hands the empty message what to the handler's thread. */
public class HandlerTimerTask extends TimerTask {
   public final Handler handler;
   public final int what;

   public HandlerTimerTask(Handler handler, int what) {
      this.handler = handler;
      this.what = what;
   }

   @Override
   public void run() {
      this.handler.sendEmptyMessage(this.what);
   }
}
