/*
 * Fires tracking URLs by HTTP GET through an OkHttp client and keeps retryable pixels that were
 * offline or failed in a list for later. track sends at once after draining that list, or queues
 * while offline; a connectivity-change receiver on the application context also drains it. The
 * list and context change only inside synchronized methods, since HTTP callbacks re-queue from
 * other threads.
 */
package pixel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import logging.LogWriter;
import network.HttpClientFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Utility class to call tracking URLs.
 * 
 * The shared instance is obtained with getInstance().
 * 
 */
public class PixelManager implements PixelTracker {

	private Context appContext;
	private BroadcastReceiver connectivityReceiver;
	private static final String TAG = "b";
	private static PixelManager instance;
	/**
	 * How long a retryable pixel stays sendable: 86,400,000 ms after its track call.
	 */
	private long retryWindow = TimeUnit.DAYS.toMillis(1);
	OkHttpClient httpClient;
	private ArrayList pendingPixels;
	
	public PixelManager(Context context, OkHttpClient httpClient) {
		this.httpClient = httpClient;
		pendingPixels = new ArrayList<PendingPixel>();
		updateContext(context);
	}

	static String getTag() {
		return TAG;
	}

	synchronized private void updateContext(Context context) {
		Context newCtx = context.getApplicationContext();
		// Comparing application contexts makes a repeat call for the same app a no-op, so the
		// receiver is not registered twice.
		if (newCtx == appContext) return;

		if (appContext != null && connectivityReceiver != null) {
			try {
				appContext.unregisterReceiver(connectivityReceiver);
				LogWriter.getInstance().debugWithTag(TAG,"UN-REGISTER for context " + appContext);
			} catch(IllegalArgumentException iae) {
				// thrown if a receiver isn't registered
			}
		}
		
		appContext = context.getApplicationContext();
		
		// One receiver is created and reused across context changes; each connectivity broadcast
		// drains the queue.
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					flushPending();
				}
			};
		}
		
		if(appContext!=null){
			IntentFilter intent = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			appContext.registerReceiver(connectivityReceiver, intent);
			LogWriter.getInstance().debugWithTag(TAG,"attach to context " + appContext);
		}
	}
	
	protected boolean hasConnectivity() {
		return com.zendelia.visx.sdk.util.network.NetworkUtil.isNetworkAvailable(appContext);
	}

	synchronized private PendingPixel pollPending() {
		return (PendingPixel) pendingPixels.remove(0);
	}
	
	synchronized private void queuePending(PendingPixel pixel) {
		pendingPixels.add(pixel);
	}
	
	@Override
	synchronized public void track(String url, boolean retry) {
		// Encode square brackets so the URL is always sent the same way.
		if (url == null) return;
		url = url.replace("[", "%5B");
		url = url.replace("]", "%5D");

		// Without a context there is no connectivity check, so the pixel is dropped even when
		// retry is set.
		if (appContext == null)
			return;

		// Expiry -1 marks a one-shot pixel; with retry, a call at time T gets T + 86,400,000.
		long expiresAt = -1;
		if (retry) {
			expiresAt = System.currentTimeMillis() + retryWindow;
		}

		PendingPixel pixel = new PendingPixel(url, expiresAt);

		// Queued pixels go out before the new one; offline, only retryable pixels are kept.
		if (hasConnectivity()) {
			flushPending();
			sendPixel(pixel);
		} else if (retry) {
			queuePending(pixel);
		}
	}
	/**
	 * Returns the shared PixelManager,
	 * creating it on first use.
	 * @return PixelManager instance
	 * 
	 */
	public synchronized static PixelManager getInstance(Context context) {
		// A null context works only once the instance exists, otherwise an IllegalStateException
		// follows; a non-null context reattaches only when the stored context is null.
		if (context != null) {
			if (instance == null) {
				instance = new PixelManager(context,HttpClientFactory.getHttpClient());
			} else if (instance.appContext == null) {
				instance.updateContext(context);
			}
		}

		if (instance == null) {
			throw new IllegalStateException(
					"Pixel manager is null and was not properly initialized");
		}
		return instance;
	}
	
	synchronized public void flushPending() {
		if (appContext == null) return;
		try {
			// The loop ends when connectivity drops or when pollPending on an empty list throws
			// IndexOutOfBoundsException.
			while (hasConnectivity()) {
				sendPixel(pollPending());
			}
		} catch (IndexOutOfBoundsException err) {
		} 
	}
	
	private void sendPixel(final PendingPixel pixel) {
		final String url = pixel.url;
		final boolean allowRetry = pixel.expiresAt > 0;

		// Queued pixels past their one-day window are discarded here without a request.
		if (pixel.expiresAt != -1 && pixel.expiresAt <= System.currentTimeMillis()) {
			return; // this PendingPixel has expired- don't send it.
		}

		try {
			Request request = new Request.Builder()
					.url(url)
					.build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// Re-queued pixels wait for the next flush; cleartext failures are not
					// retried.
					if (allowRetry && !isCleartextError(e)) {
						LogWriter.getInstance().debugWithTag(PixelManager.getTag(),"Pixel call fail. Will retry to call url later :"+url);
						queuePending(pixel);
					} else {
						LogWriter.getInstance().debugWithTag(PixelManager.getTag(),"Pixel call fail. Retry not allowed:"+url);
					}
				}

				@Override
				public void onResponse(Call call, Response response) {
					if (response.isSuccessful()) {
						LogWriter.getInstance().debugWithTag(PixelManager.getTag(),"Successfully called URL: "+url);
					} else if (response.code() == 404) {
						LogWriter.getInstance().debugWithTag(PixelManager.getTag(),"Dropped URL because of 404 error: "+url);
					} else {
						onFailure(call, new IOException());
					}
					try {
						response.close();
					} catch (Exception e) {
					}
				}
			});
		} catch (IllegalArgumentException e) {
			// Request.Builder.url rejects a malformed URL this way; the pixel is dropped.
			LogWriter.getInstance().debugWithTag(TAG,"Illegal pixel url:"+url);
		}
	}

	/**
	 * Matches the UnknownServiceException OkHttp raises when plain HTTP is not permitted, its
	 * message starting with "cleartext" in any case.
	 */
	boolean isCleartextError(IOException e) {
		return e instanceof UnknownServiceException
                 && e.getMessage() != null && e.getMessage().toLowerCase().startsWith("cleartext");
	}

	private static class PendingPixel implements Serializable {

		private String url;
		private long expiresAt; // set to time in future for retries, -1 for no
							// expiration (default behavior)

		public PendingPixel(String url, long expiresAt) {
			this.url = url;
			this.expiresAt = expiresAt;
		}
		
	}
}
