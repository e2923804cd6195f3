// Stand-in for Apache Cordova's CordovaPlugin (Cordova is not served here): a plugin gets the
// results of the activities it starts.
package org.apache.cordova;

import android.content.Intent;

public class CordovaPlugin {
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
