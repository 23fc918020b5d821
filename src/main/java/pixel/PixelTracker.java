package pixel;

/**
 * Interface for a pixel tracker. <b>PixelManager</b> implements it.
 */
public interface PixelTracker {

    /**
     * This method takes a URL and attempts to "ping" it via an <b>HTTP GET</b>.
     * 
     * @param url
     *            Tracker URL to be fired
     * @param retry
     *            Whether or not to retry in case the attempted calls fails
     */
    public void track(String url, boolean retry);

}
