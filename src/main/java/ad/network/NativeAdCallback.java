/*
 * Turns an OkHttp result into a native ad element for a NativeAdListener and records the outcome
 * with the tracker. Network failures are tracked as timeout or failure and forwarded to
 * onNativeAdFailedToLoad. A non-empty body is parsed by AdResponseParser.parseNativeAd with the
 * context and the time left before the deadline; the element goes to onNativeAdLoaded and is then
 * logged as loaded, while an empty body yields a no-ad exception. Parser exceptions are tracked
 * with the NATIVE format where the tracker takes one, and the response is always closed.
 * Subclasses add their own locking around both callbacks.
 */
package ad.network;

import android.content.Context;

import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import log.SdkLogger;

import app.mediation.AdResponseParser;

import model.AdFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import tracking.AdChannel;
import tracking.AdEventTracker;

abstract class NativeAdCallback implements Callback {

    private static final String TAG = "d";

    private final Context context;

    /**
     * Absolute deadline in epoch milliseconds, computed by the caller as the current time plus the
     * ad call timeout.
     */
    private final long deadline;

    private final SASNativeAdManager.NativeAdListener listener;

    private final AdEventTracker tracker;

    public NativeAdCallback(final Context context, final SASNativeAdManager.NativeAdListener listener, final long timeoutDate, final AdEventTracker tracker) {
        this.context = context;
        this.listener = listener;
        this.deadline = timeoutDate;
        this.tracker = tracker;
    }

    private void handleFailure(final Exception ex) {
        SdkLogger.getInstance().logError("Ad call failed with exception:" + ex.toString());

        // send the error
        this.listener.onNativeAdFailedToLoad(ex);
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Cancelled calls are already handled by whoever cancelled them, so the listener is not
        // notified twice.
        if (call.isCanceled()) {
            return;
        }

        if (e instanceof SocketTimeoutException) {
            this.tracker.logAdCallTimeout(e, null, null);
        } else {
            this.tracker.logAdCallFailure(e, null, null);
        }

        this.handleFailure(e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        String json = null;
        try {
            if (!call.isCanceled()) {
                // Time left before the deadline, for example 3800 ms when a T + 5000 deadline is
                // reached at T + 1200; it goes negative once the deadline has passed.
                final long remainingTime = this.deadline - System.currentTimeMillis();
                final ResponseBody body = response.body();
                if (null != body) {
                    json = body.string();
                } else {
                    json = "";
                }

                SASNativeAdElement adElement = null;
                if (json.length() > 0) {

                    SdkLogger.getInstance().logDebug(TAG, "onSuccess:\n" + json);
                    SdkLogger.getInstance().logDebug(TAG, "remainingTime:" + remainingTime);

                    // The native parser, unlike the one in BaseAdCallback, also takes the context
                    // and no format argument.
                    adElement = AdResponseParser.parseNativeAd(this.context, json, remainingTime, this.tracker);

                    // Same header fallback as BaseAdCallback, but the parsed value goes to Q; a
                    // missing or non-numeric header leaves the element as it is.
                    if (adElement.e() < 0) {
                        // we did not get adId from the AdResponse so we read it from header
                        // retrieve header
                        final String headerValue = response.headers().get("X-SMRT-I");
                        try {
                            adElement.Q(Integer.parseInt(headerValue));
                        } catch (final NumberFormatException e) {
                        }
                    }
                }

                if (adElement != null) {
                    SdkLogger.getInstance().logInfo("Ad call succeeded with response: " + json);

                    // report to tracker
                    int channelType = AdChannel.ChannelType.DIRECT.getValue();
                    if (adElement.q() != null && adElement.q().length > 0) {
                        channelType = AdChannel.ChannelType.MEDIATION.getValue();
                    }
                    if (adElement.b() != null && adElement.b().get("rtb") != null) {
                        channelType = AdChannel.ChannelType.RTB.getValue();
                    }
                    this.tracker.logAdResponse(adElement, json.getBytes().length, AdChannel.ChannelType.channelTypeForValue(channelType));

                    // Return the received native ad to the listener
                    this.listener.onNativeAdLoaded(adElement);
                    // Logged only after the listener has received the element, and always with the
                    // NATIVE format.
                    this.tracker.logAdLoaded(AdFormat.NATIVE, adElement);
                } else {
                    SdkLogger.getInstance().logWarning("There is no native ad to deliver on this placement. Please check the ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                    this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.NOAD);
                    this.listener.onNativeAdFailedToLoad(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
                }
            }
        } catch (final SASAdTimeoutException e) {
            // The timeout is tracked with the NATIVE format, unlike the null format used in
            // BaseAdCallback.
            this.tracker.logAdCallTimeout(e, null, AdFormat.NATIVE);
            this.handleFailure(e);
        } catch (final JSONException e) {
            // A JSON error here is reported as a generic SASException whose message points at a
            // wrong placement or an outdated template.
            final String message = "The ad received is not a native ad. Check that your placement is correct and that your template is up to date. Error message: " + e.getMessage();
            final SASException converted = new SASException(message);
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);
            this.tracker.logJsonError(converted, null, AdFormat.NATIVE, null, json);

            this.handleFailure(converted);
        } catch (final SASVASTParsingException parsingException) {
            // handle request outcome
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);

            this.handleFailure(parsingException);
        } catch (final SASInvalidFormatTypeException e) {
            // handle request outcome
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);
            this.tracker.logInvalidFormatType(e, AdFormat.NATIVE, null, AdChannel.ChannelType.UNKNOWN, json);

            this.handleFailure(e);
        } finally {
            // Runs for cancelled, failed and successful responses alike; failures while closing
            // are ignored.
            try {
                response.close();
            } catch (final Exception e) {
            }
        }

    }
}
