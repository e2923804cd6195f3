/*
 * Android activity that supplies the base activity's hooks (component factory, session, feature
 * codes) and also acts as the Cordova host for plugins. A plugin that starts another activity
 * through startActivityForResult is stored in a single callback field, and onActivityResult hands
 * it the result once before the base class sees it. collectFeatureCodes builds a byte list of
 * codes: most are always added, some only when the device has a camera or maps support.
 */
package com.zenlaro.client.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.BaseActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

import com.movilitas.zenlaro.client.session.SessionListener;
import com.zenlaro.client.android.component.factory.ComponentFactory;
import com.zenlaro.client.android.component.factory.DefaultComponentFactory;
import com.zenlaro.client.android.session.DefaultSession;
import com.zenlaro.client.android.session.Session;
import com.zenlaro.client.android.session.SessionConfig;
import com.zenlaro.client.android.util.device.DeviceCapabilities;

public class ZenlaroClientMain41 extends BaseActivity implements CordovaInterface{
	/**
	 * Cached pool created once per activity instance and handed to plugins through getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private boolean keepRunning;

	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }  
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected final ComponentFactory createComponentFactory() {
		return new DefaultComponentFactory();
	}
	@Override
	protected final Session createSession( SessionConfig sessionConfig,SessionListener sessionListener) {
		return new DefaultSession(sessionConfig, sessionListener);
	}
	
	private CordovaPlugin activityResultCallback;
	private boolean keepRunningAfterResult;
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// Only one plugin waits for a result at a time; a second call before delivery replaces the
		// first plugin.
		activityResultCallback = command;
		// The current keepRunning value is saved before it may be cleared below.
		keepRunningAfterResult = keepRunning;

        if (command != null) {
            // keepRunning is cleared only when a plugin will wait for the result; a null command
            // leaves it as it was.
            keepRunning = false;
        }

        super.startActivityForResult(intent, requestCode);
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The callback is cleared on delivery, so a later result goes to no plugin unless one is
        // registered again.
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            this.activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
        // The plugin gets the result first, then the base class gets it, so both see every result.
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	    // Sets the receiver directly without starting an activity; passing null stops delivery to
	    // any plugin.
	    this.activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
	    return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
	    // TAG comes from the base class; the message is only logged, and every id gets null back.
	    LOG.d(TAG, "onMessage(" + id + "," + data + ")");
	    return null;
	}
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	@Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

	@Override
	public final void setSoftInputMode(int nSoftInputMode) {
		// Applies the mode to this activity's window, so it affects only this screen.
		getWindow().setSoftInputMode(nSoftInputMode);
	}
	// Codes of the client features available on this device
	@Override
	protected final List<Byte> collectFeatureCodes(Context context) {
		PackageManager packageManager = context.getPackageManager();
		List<Byte> returnCapabilities = new ArrayList<>();
		returnCapabilities.add((byte) 0);
		returnCapabilities.add((byte) 1);
		returnCapabilities.add((byte) 2);
		returnCapabilities.add((byte) 3);
		returnCapabilities.add((byte) 4);
		returnCapabilities.add((byte) 5);
		returnCapabilities.add((byte) 6);
		returnCapabilities.add((byte) 7);
		returnCapabilities.add((byte) 8);
		returnCapabilities.add((byte) 9);
		returnCapabilities.add((byte) 36);
		returnCapabilities.add((byte) 16);
		returnCapabilities.add((byte) 37);
		// Codes 10 and 22 to 25 are added only when the device reports a camera.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			returnCapabilities.add((byte) 10);
			returnCapabilities.add((byte) 22);
			returnCapabilities.add((byte) 23);
			returnCapabilities.add((byte) 24);
			returnCapabilities.add((byte) 25);
		}
		returnCapabilities.add((byte) 11);
		returnCapabilities.add((byte) 13);
		returnCapabilities.add((byte) 14);
		// Code 15 depends on whether the named package is installed on the device.
		if (PackageChecker.isInstalled(this, "com.google.android.maps")) {
			returnCapabilities.add((byte) 15);
		}
		returnCapabilities.add((byte) 20);
		returnCapabilities.add((byte) 21);
		returnCapabilities.add((byte) 12);
		returnCapabilities.add((byte) 30);
		returnCapabilities.add((byte) 31);
		returnCapabilities.add((byte) 33);
		returnCapabilities.add((byte) 17);
		returnCapabilities.add((byte) 18);
		returnCapabilities.add((byte) 45);
		returnCapabilities.add((byte) 46);
		returnCapabilities.add((byte) 38);
		returnCapabilities.add((byte) 19);
		returnCapabilities.add((byte) 32);
		returnCapabilities.add((byte) 34);
		// Code 15 is checked again here through DeviceCapabilities, separately from the package
		// check above.
		if (DeviceCapabilities.supportsMaps(context)) {
			returnCapabilities.add((byte) 15);
		}
		return returnCapabilities;
	}
}
