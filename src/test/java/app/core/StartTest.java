/*
 * Starts the client with each command-line switch and checks where it lands: the root, a named
 * category, a movelet's text, an info or options screen, or a finished activity. Helpers read the
 * category path from the current state and reach the store through the platform's data access, so
 * errors logged during a start can be counted afterwards. Further tests cover the version value,
 * the stored installation id, device feature codes and activity results routed to a Cordova
 * plugin.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actions.CategoryScreenAction;
import app.database.DatabaseAccess;
import app.device.AndroidPlatform;
import app.device.DeviceInfo;
import app.report.ErrorRecord;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static String[] path(ZenlaroClientMain41 activity) {
        // Throws ClassCastException when the current state isn't a category action.
        return ((CategoryScreenAction) Client.state(activity)).action.path.segments;
    }

    static DatabaseAccess store(ZenlaroClientMain41 activity) {
        return (DatabaseAccess) ((AndroidPlatform) activity.session.app).getDataAccess();
    }

    /**
     * Writes the tree and movelet 7, so the -category and -execute switches find something to
     * open.
     */
    static void seed(String tree) throws Exception {
        DatabaseAccess data = new DatabaseAccess(RuntimeEnvironment.getApplication());
        data.open();
        data.putText("tree", tree);
        data.putMovelets(new org.json.JSONArray("[{\"id\": 7, \"name\": \"New order\", \"content\": \"Customer\"}]"));
    }

    @Test
    public void plainStartShowsTheRootAndMigratesOnlyOnce() throws Exception {
        ZenlaroClientMain41 activity = Client.start();
        assertEquals(0, path(activity).length);
        assertEquals(100, activity.screen.progressBar.getProgress());
        android.content.SharedPreferences version = RuntimeEnvironment.getApplication().getSharedPreferences("version", 0);
        assertEquals(16, version.getInt("version", 0));
        // Raises the stored version to 18; the next start writes 16 again.
        version.edit().putInt("version", 18).commit();
        Client.start();
        assertEquals(16, version.getInt("version", 0));
    }

    @Test
    public void startStoresTheInstallationId() throws Exception {
        ZenlaroClientMain41 activity = Client.start("-Start");
        // Masking with 0x7fffffff clears the sign bit, e.g. a hash of -1 becomes 2147483647; the
        // store keeps the result under key 1.
        int hash = new DeviceInfo(activity).getHash() & 0x7fffffff;
        assertEquals(hash, store(activity).getLong(1, 0L));
        assertEquals(0, path(activity).length);
    }

    @Test
    public void infoAndOptionsShowWhatTheClientKeeps() throws Exception {
        Client.setting("SyncURL", "http://127.0.0.1:9/sync");
        Client.setting("proxy", "127.0.0.1:3128");
        Client.start("-start");
        ZenlaroClientMain41 info = Client.start("-info");
        assertTrue(Client.text(info), Client.text(info).contains("Installation id: " + store(info).getLong(1, 0L)));
        ZenlaroClientMain41 options = Client.start("-options");
        assertTrue(Client.text(options).contains("SyncURL: http://127.0.0.1:9/sync\nProxy: 127.0.0.1:3128"));
        // Sleeps past the event throttle so that back (key code 4) is not dropped; back must lead
        // to a category screen.
        Thread.sleep(150);
        options.onKeyDown(4, null);
        assertTrue(Client.await(() -> Client.state(options) instanceof CategoryScreenAction));
    }

    @Test
    public void categoryAndExecuteOpenWhatTheStoreHolds() throws Exception {
        seed("{\"children\": [{\"name\": \"orders\", \"title\": \"Orders\", \"children\": []}]}");
        // An existing category opens; an unknown one falls back to the root, while its force
        // variant ends the start.
        assertArrayEquals(new String[] {"orders"}, path(Client.start("-category", "orders")));
        assertEquals(0, path(Client.start("-category", "stock")).length);
        assertTrue(Client.start("-categoryforce", "stock").isFinishing());
        // Movelet 7 shows its name, a blank line and its content.
        assertTrue(Client.text(Client.start("-execute", "7")).startsWith("New order\n\nCustomer"));
        ZenlaroClientMain41 missing = Client.start("-executeforce", "8");
        assertTrue(Client.text(missing).contains("Movelet 8 is not available"));
        // The missing movelet is also logged exactly once, with code 60.
        assertEquals(1, store(missing).errorLog.findSimilar(record(60, "Movelet 8 is not available")).length);
    }

    static ErrorRecord record(int code, String message) {
        ErrorRecord record = new ErrorRecord();
        record.code = (short) code;
        record.message = message;
        return record;
    }

    @Test
    public void badSwitchArgumentsEndTheStartOrFallBackToTheRoot() throws Exception {
        // Every one of these switch and argument sets must end the start rather than fall back.
        String[][] ending = {{"-register", "42"}, {"-register", "x", "ab12"}, {"-registersyncsilent", "42", "zz"},
            {"-registercategory", "x", "ab12", "orders"}, {"-registercategoryforce", "42", "ab12"},
            {"-executeforce", "x"}, {"-registerexecute", "42", "ab12", "x"}, {"-registerexecuteforce", "42", "zz", "7"}};
        for (String[] args : ending) {
            assertTrue(String.join(" ", args), Client.start(args).isFinishing());
        }
        // Without force, a non-numeric movelet id falls back to the root.
        ZenlaroClientMain41 activity = Client.start("-execute", "x");
        assertEquals(0, path(activity).length);
        // Matches the record that both starts with the id x logged: code 1, the parse message and
        // the exception class.
        ErrorRecord logged = record(1, "For input string: \"x\"");
        logged.exceptionClass = "class java.lang.NumberFormatException";
        // logged by -executeforce above and by -execute here
        assertEquals(2, store(activity).errorLog.findSimilar(logged).length);
        assertEquals(0, path(Client.start("-unknown")).length);
    }

    @Test
    public void featureCodesFollowTheDevice() throws Exception {
        ZenlaroClientMain41 activity = Client.start();
        // The count follows device features; turning on the camera adds five codes.
        assertEquals(30, activity.featureCodes.size());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertEquals(35, Client.start().featureCodes.size());
    }

    @Test
    public void cordovaPluginGetsTheResultOfTheActivityItStarted() throws Exception {
        ZenlaroClientMain41 activity = Client.start();
        int[] result = new int[2];
        CordovaPlugin plugin = new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                result[0] = requestCode;
                result[1] = resultCode;
            }
        };
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Request code 5 must come back to the plugin's onActivityResult along with the result
        // Robolectric feeds in.
        activity.startActivityForResult(plugin, intent, 5);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new int[] {5, Activity.RESULT_OK}, result);
        assertFalse(activity.hasPermission("android.permission.CAMERA"));
    }
}
