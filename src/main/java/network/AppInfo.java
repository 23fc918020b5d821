package network;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class to facilitate retrieval of some application information from Android.
 */
public class AppInfo {

    // attributes

    /**
     * The singleton instance.
     */
    private static AppInfo instance;

    /**
     * The package name.
     */
    private String packageName;

    /**
     * The application label (application name)
     */
    private String appLabel;

    /**
     * The application version name.
     */
    private String versionName;


    // constructor - private for singleton pattern
    private AppInfo(Context context) {
        // If the package lookup fails, the label falls back to "(unknown)" while the version
        // lookup below still runs on its own.
        PackageManager pm;

        // package is just package
        packageName = context.getApplicationContext().getPackageName();

        // retrieve application label to build pretty name : it's the name of the 'application' tag in manifest file
        try {
            pm = context.getPackageManager();

            // retrieve android label in application tag in manifest and store it
            appLabel = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            appLabel = "(unknown)";
        }

        // get version from android versionName app meta data, default to "(unknown)"
        try {
            // Looked up separately from the label, so either value can fall back to "(unknown)"
            // without affecting the other.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "(unknown)";
        }
    }

    // lazy initialization
    public static synchronized AppInfo getInstance(Context context) {
        // Only the first caller's context is read; later calls get the cached values whatever
        // context they pass.
        if (instance == null) {
            instance = new AppInfo(context);
        }

        return instance;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns the name read from the application context in the constructor, the same one used for
     * both lookups.
     */
    public String getPackageName() {
        return packageName;
    }
}
