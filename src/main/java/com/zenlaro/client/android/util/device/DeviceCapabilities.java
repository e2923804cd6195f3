/*
 * Looks for the maps library in the system's shared library names; when the package manager
 * returns a null list, maps count as unsupported.
 */
package com.zenlaro.client.android.util.device;

import android.content.Context;

import java.util.Arrays;

public class DeviceCapabilities {
    /** True when the device has the maps library. */
    public static boolean supportsMaps(Context context) {
        String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        return libraries != null && Arrays.asList(libraries).contains("com.google.android.maps");
    }
}
