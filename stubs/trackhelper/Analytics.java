// Stand-in for the Matomo Android SDK's TrackHelper: screen views are dropped.
package trackhelper;

import tracking.Tracker;

public class Analytics {
    public static Analytics track() {
        return new Analytics();
    }

    /**
     * Path and title are discarded, not stored.
     */
    public Analytics screen(String path) {
        return this;
    }

    public Analytics title(String title) {
        return this;
    }

    public void with(Tracker tracker) {
    }
}
