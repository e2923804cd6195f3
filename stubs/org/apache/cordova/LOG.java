// Stand-in for Apache Cordova's LOG (Cordova is not served here): logs through android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {
    /**
     * This stub always passes the message to Log.d, unlike Cordova's LOG, which drops debug
     * messages unless its log level is set to DEBUG or lower.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
