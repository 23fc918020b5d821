package image.timing;

import android.graphics.drawable.Animatable;

import b0.c_2;

/**
 * Measures the time from submit (e) to final image (d) and hands it to the listener.
 */
public class ImageLoadTimer extends c_2 {
	/**
	 * -1 means the time has not been recorded yet.
	 */
	private long submitTime = -1;
	private long finishTime = -1;
	private TimingListener listener;

	public ImageLoadTimer(final TimingListener listener) {
		this.listener = listener;
	}

	@Override
	public void d(final String id, final Object callerContext, final Animatable anim) {
		finishTime = System.currentTimeMillis();
		if (listener != null)
			listener.onElapsed(finishTime - submitTime);
	}

	@Override
	public void e(final String id, final Object callerContext) {
		submitTime = System.currentTimeMillis();
	}

}
