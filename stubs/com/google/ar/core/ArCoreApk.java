// Stand-in of ARCore's installer, which cannot be had here: it tells whether ARCore is on the device.
package com.google.ar.core;

import android.app.Activity;

public class ArCoreApk {
    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    /** Whether ARCore is installed on the device; a test or a person trying the app sets it. */
    public static boolean installed = true;
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public static ArCoreApk getInstance() { return INSTANCE; }

    /** Asks the user to install ARCore when it is missing and asking is allowed; else it fails. */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        if (installed) return InstallStatus.INSTALLED;
        // Returns without opening any install screen, unlike ARCore, which starts one.
        if (userRequestedInstall) return InstallStatus.INSTALL_REQUESTED;
        throw new IllegalStateException("ARCore is not installed");
    }
}
