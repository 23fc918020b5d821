// Stand-in for the Matomo Android SDK's Matomo singleton.
package tracking;

import android.content.Context;

public class TrackerSettings {
    private static final TrackerSettings INSTANCE = new TrackerSettings();

    /**
     * Context is ignored; always one shared instance.
     */
    public static TrackerSettings getInstance(Context context) {
        return INSTANCE;
    }
}
