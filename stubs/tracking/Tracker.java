// Stand-in for the Matomo (Piwik) Android SDK's Tracker, renamed in the app's imports: it sends nothing.
package tracking;

public class Tracker {
    public void dispatch() {
    }

    /**
     * Starts no new session here.
     */
    public void startNewSession() {
    }
}
