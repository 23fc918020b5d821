/*
 * Callback receiving one elapsed duration, in milliseconds, per finished measurement.
 */
package image.timing;

public interface TimingListener {
	public void onElapsed(long elapsMillis);
}
