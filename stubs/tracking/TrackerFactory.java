// Stand-in for the Matomo Android SDK's TrackerBuilder: builds a Tracker that sends nothing.
package tracking;

public class TrackerFactory {
    /**
     * Both arguments are ignored, unlike Matomo's builder.
     */
    public static TrackerFactory create(String apiUrl, int siteId) {
        return new TrackerFactory();
    }

    public Tracker build(TrackerSettings settings) {
        return new Tracker();
    }
}
