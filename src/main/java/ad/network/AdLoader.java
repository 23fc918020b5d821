/*
 * Issues ad requests over OkHttp and enforces a client-side timeout on them. Each load builds a
 * request from the request factory, logs the call to the tracker, stores the new call in
 * currentCall, enqueues it with a callback subclass, and schedules a TimerTask for the configured
 * ad call timeout. The callbacks, the timer task, cancelCall and both load methods all synchronize
 * on this instance, so they agree on currentCall. The timer task cancels the call and notifies the
 * listener only if that call is still current and not already cancelled.
 */
package ad.network;

import android.content.Context;
import android.util.Pair;

import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.model.SASNativeAdManager;

import config.AppConfig;

import http.HttpClientFactory;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import log.SdkLogger;

import model.AdFormat;
import model.AdRequestParameters;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tracking.AdEventTracker;

public class AdLoader {
    private static final String TAG = "c";

    private Context context;

    // The network request factory
    private RequestFactory requestFactory;

    /**
     * If not null, the HTTP client to use for network requests.
     */
    private OkHttpClient httpClient;

    // The current call, located here for cancelling purpose
    private Call currentCall;

    /**
     * One Timer per loader; every timeout task from loadAd and loadNativeAd runs on its single
     * background thread.
     */
    private Timer timer = new Timer();

    /**
     * Passed into every callback, so request, response and timeout events of this loader go to the
     * same tracker.
     */
    private AdEventTracker tracker = new AdEventTracker();

    public AdLoader(Context context) {
        this.context = context;
        this.requestFactory = new RequestFactory(context);
    }

    /**
     * After cancel, the callback's onFailure returns early because the call reports isCanceled,
     * and a pending timer finds currentCall null and drops, so the listener is not notified.
     */
    public synchronized void cancelCall() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * This is the request factory's value; the timer in the load methods uses AppConfig's ad call
     * timeout instead.
     */
    public long getTimeout() {
        return requestFactory.getTimeout();
    }

    /**
     * Performs an ad request call with the given request parameters.
     */
    public synchronized void loadAd(final AdRequestParameters requestParameter, final com.smartadserver.android.library.ui.a_2.h0_2 interstitialListener, AdFormat adFormat) {
        // The pair's first element is the HTTP request; the second is only handed to the tracker
        // with the call URL.
        Pair<Request, String> requestRequestPair = requestFactory.buildRequest(requestParameter);
        final Request request = requestRequestPair.first;

        SdkLogger.getInstance().logInfo("Will load ad from URL: " + request.url().url());
        OkHttpClient client = (httpClient != null) ? httpClient : HttpClientFactory.getClient();
        this.tracker.logAdCall(requestParameter.getPlacement(), requestParameter.getFormat(), "" + request.url().url(),
                requestRequestPair.second, requestParameter.getTrackingFlag());
        // Assigned before enqueue so cancelCall and the timer task can reach this call; a previous
        // call held here is replaced without being cancelled.
        currentCall = client.newCall(request);

        // The callback gets an absolute deadline: with a 5000 ms timeout started at time T it
        // receives T + 5000 and later derives the remaining time from it.
        Callback adCallback = new BaseAdCallback(context, interstitialListener, System.currentTimeMillis() +
                AppConfig.getInstance().getAdCallTimeout(), this.tracker, adFormat) {

            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (AdLoader.this) {
                    super.onFailure(call, e);
                    // Cleared only when it is still this call, so a newer call started by a later
                    // load is not lost.
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (AdLoader.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
        };
        this.currentCall.enqueue(adCallback);
        final long timeout = AppConfig.getInstance().getAdCallTimeout();
        // Captured so the timer task can tell whether the call it guards has since been replaced
        // or finished.
        final Call scheduledCall = currentCall;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Due to the lock in the enqueue callback, we can actually be outdated when
                // the timer goes off: so we should cancel the call only if it still is
                // the current call and isn't cancelled
                synchronized (AdLoader.this) {
                    // A finished callback sets currentCall to null and a later load sets it to
                    // another call; in both cases this test fails and the timeout is dropped.
                    if (scheduledCall == currentCall && !currentCall.isCanceled()) {
                        SdkLogger.getInstance().logDebug(TAG, "Cancelling ad call");

                        // Cancelling first makes the callback's onFailure return early, so the
                        // timeout exception below is the only failure that reaches the listener.
                        currentCall.cancel();

                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");

                        interstitialListener.b(exception);
                        tracker.logAdCallTimeout(exception, requestParameter.getPlacement(), requestParameter.getFormat());
                    } else {
                        SdkLogger.getInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);
    }

    /**
     * Performs a native ad request call with the given request parameters.
     */
    public synchronized void loadNativeAd(final AdRequestParameters requestParameter, final SASNativeAdManager.NativeAdListener listener) {
        Pair<Request, String> requestRequestPair = requestFactory.buildRequest(requestParameter);
        final Request request = requestRequestPair.first;

        SdkLogger.getInstance().logInfo("Will load native ad from URL: " + request.url().url());
        this.tracker.logAdCall(requestParameter.getPlacement(), requestParameter.getFormat(), "" + request.url().url(),
                requestRequestPair.second, false);
        OkHttpClient client = (httpClient != null) ? httpClient : HttpClientFactory.getClient();
        this.currentCall = client.newCall(request);

        Callback adCallback = new NativeAdCallback(context, listener, System.currentTimeMillis() + AppConfig.getInstance().getAdCallTimeout(), this
                .tracker) {
            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (AdLoader.this) {
                    super.onFailure(call, e);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (AdLoader.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
        };
        this.currentCall.enqueue(adCallback);

        final long timeout = AppConfig.getInstance().getAdCallTimeout();
        final Call scheduledCall = currentCall;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AdLoader.this) {
                    // Same guard as in loadAd: only the still-current, uncancelled native call is
                    // timed out.
                    if (scheduledCall == currentCall && !currentCall.isCanceled()) {
                        SdkLogger.getInstance().logDebug(TAG, "Cancelling ad call");

                        currentCall.cancel();

                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");

                        listener.onNativeAdFailedToLoad(exception);
                        tracker.logAdCallTimeout(exception, requestParameter.getPlacement(), requestParameter.getFormat());
                    } else {
                        SdkLogger.getInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);
    }
}
