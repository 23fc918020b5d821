package image.timing;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * Measures the time from submit (onSubmit) to final image (onFinalImageSet) and hands it to the listener.
 */
public class ImageLoadTimer extends BaseControllerListener {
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
	public void onFinalImageSet(final String id, final Object callerContext, final Animatable anim) {
		finishTime = System.currentTimeMillis();
		if (listener != null)
			listener.onElapsed(finishTime - submitTime);
	}

	@Override
	public void onSubmit(final String id, final Object callerContext) {
		submitTime = System.currentTimeMillis();
	}

}
