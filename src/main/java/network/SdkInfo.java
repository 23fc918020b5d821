package network;

import java.lang.reflect.Field;

/**
 * This singleton allows access to current SDK information.
 */
public class SdkInfo {

    // attributes

    /**
     * The instance.
     */
    private static SdkInfo instance;

    /**
     * Whether debug is enabled.
     */
    private Boolean debugEnabled = false;

    /**
     * The version name.
     */
    private String coreVersionName = "Not Applicable";

    /**
     * The revision number.
     */
    private String revisionNumber = "70d551c";


    /**
     * Singleton lazy initialization.
     *
     * @return the singleton instance.
     */
    public static synchronized SdkInfo getInstance() {
        // The reflective read happens once, on the first call; later calls reuse its result.
        if (instance == null) {
            instance = new SdkInfo();

            // read the build values by reflection, the defaults are kept if that fails
            try {
                final Class<?> buildConfigClass = Class.forName("com.smartadserver.android.library.coresdkdisplay.BuildConfig");
                // All three fields are looked up before any assignment, so a missing field leaves
                // every default in place.
                final Field debugEnabledField = buildConfigClass.getDeclaredField("DEBUG");
                final Field coreVersionNameField = buildConfigClass.getDeclaredField("CORE_VERSION_NAME");
                final Field revisionNumberField = buildConfigClass.getDeclaredField("REVISION_NUMBER");
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // and the defaults stay.
                final Object buildConfig = buildConfigClass.newInstance();

                instance.debugEnabled = ((Boolean) debugEnabledField.get(buildConfig)).booleanValue();
                instance.coreVersionName = (String) coreVersionNameField.get(buildConfig);
                instance.revisionNumber = (String) revisionNumberField.get(buildConfig);
            } catch (Exception e) {
                // do nothing
            }
        }

        return instance;
    }

    /**
     * @return the library name.
     */
    public String getLibraryName() {
        return "SCSLibrary";
    }

    /**
     * @return the revision number.
     */
    public String getRevisionNumber() {
        return revisionNumber;
    }

    /**
     * @return the version name.
     */
    public String getCoreVersionName() {
        return coreVersionName;
    }

    /**
     * debugEnabled only ever receives non-null values, so this unboxing cannot throw.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
