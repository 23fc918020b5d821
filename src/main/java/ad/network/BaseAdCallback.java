/*
 * Turns an OkHttp result into an ad element for a listener of type h0_2 and records the outcome
 * with the tracker. Network failures are tracked as timeout or failure and forwarded through
 * handleFailure. A non-empty body is parsed by AdResponseParser with the time left before the
 * deadline; the element is then tracked with a channel type and passed to a on the listener, while
 * an empty body yields a no-ad exception. Parser exceptions are each tracked and forwarded, and
 * the response is closed on every path. Subclasses wrap both callbacks in their own locking.
 */
package ad.network;

import android.content.Context;

import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.model.SASAdElement;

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

abstract class BaseAdCallback implements Callback {

    private static final String TAG = "b";

    private Context context;

    private com.smartadserver.android.library.ui.a_2.h0_2 mInterstitialListener;

    /**
     * Absolute deadline in epoch milliseconds, set by the caller from the current time plus the ad
     * call timeout.
     */
    private long timeoutTimestamp;

    private AdEventTracker tracker;

    private AdFormat adFormat;

    public BaseAdCallback(final Context context, final com.smartadserver.android.library.ui.a_2.h0_2 listener, final long timeoutTimestamp, final AdEventTracker tracker, final AdFormat adFormat) {
        this.context = context;
        this.mInterstitialListener = listener;
        this.timeoutTimestamp = timeoutTimestamp;
        this.tracker = tracker;
        this.adFormat = adFormat;
    }

    /**
     * Common end of every failure path: logs the exception and passes it to b on the listener.
     */
    private void handleFailure(final Exception ex) {
        SdkLogger.getInstance().logError("Ad call failed with exception: " + ex.toString());
        this.mInterstitialListener.b(ex);
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // A cancelled call was either cancelled by cancelCall or already reported by the loader's
        // timeout task, so nothing is tracked or forwarded.
        if (call.isCanceled()) {
            return;
        }

        // track the error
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
            // A response to a cancelled call is ignored, but the finally block below still closes
            // it.
            if (!call.isCanceled()) {
                // Example: a deadline of T + 5000 with the response handled at T + 1200 gives 3800
                // ms, which the parser receives; it can be negative once the deadline is passed.
                final long remainingTime = this.timeoutTimestamp - System.currentTimeMillis();
                final ResponseBody body = response.body();
                if (null != body) {
                    json = body.string();
                } else {
                    json = "";
                }

                SASAdElement adElement = null;
                // An empty body leaves adElement null, which leads to the no-ad branch further
                // down.
                if (json.length() > 0) {

                    SdkLogger.getInstance().logDebug(TAG, "onSuccess:\n" + json);
                    SdkLogger.getInstance().logDebug(TAG, "remainingTime:" + remainingTime);

                    adElement = AdResponseParser.parseAd(json, remainingTime, this.tracker, this.adFormat);

                    // When e() is negative the X-SMRT-I header is parsed and passed to c0; a
                    // missing header makes Integer.parseInt throw NumberFormatException, which is
                    // swallowed and leaves the element unchanged.
                    if (adElement.e() < 0) {
                        // we did not get adId from the AdResponse so we read it from header
                        // retrieve header
                        final String headerValue = response.headers().get("X-SMRT-I");
                        try {
                            adElement.c0(Integer.parseInt(headerValue));
                        } catch (final NumberFormatException e) {
                        }
                    }
                }

                if (adElement != null) {
                    SdkLogger.getInstance().logInfo("Ad call succeeded with response: " + json);

                    // report to tracker
                    int channelType = AdChannel.ChannelType.DIRECT.getValue();
                    if (adElement.l() != null && adElement.l().length > 0) {
                        channelType = AdChannel.ChannelType.MEDIATION.getValue();
                    }
                    if (adElement.b() != null && adElement.b().get("rtb") != null) {
                        channelType = AdChannel.ChannelType.RTB.getValue();
                    }
                    // The size is the byte count of the body in the platform charset, so
                    // multi-byte characters count more than once.
                    this.tracker.logAdResponse(adElement, json.getBytes().length, AdChannel.ChannelType.channelTypeForValue(channelType));

                    this.mInterstitialListener.a(adElement);

                } else {
                    SdkLogger.getInstance()
                            .logWarning("There is no ad to deliver on this placement. Please check tha ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                    this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.NOAD);
                    this.mInterstitialListener.b(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
                }
            }
        } catch (final SASAdTimeoutException e) {
            this.tracker.logAdCallTimeout(e, null, null);

            this.handleFailure(e);
        } catch (final JSONException e) {
            // JSON errors are wrapped in the SDK's own exception; the tracker receives the raw
            // body alongside it.
            final SASInvalidJSONException invalidJSONException = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + e.getMessage());
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);
            this.tracker.logJsonError(invalidJSONException, null, null, null, json);

            this.handleFailure(invalidJSONException);
        } catch (final SASInvalidFormatTypeException e) {
            // handle request outcome
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);
            this.tracker.logInvalidFormatType(e, adFormat, null, AdChannel.ChannelType.UNKNOWN, json);

            this.handleFailure(e);
        } catch (final SASVASTParsingException e) {
            // handle request outcome
            this.tracker.logAdResponse(null, json.getBytes().length, AdChannel.ChannelType.UNKNOWN);

            this.handleFailure(e);
        } finally {
            // Closing releases the connection; any exception from close is ignored so it cannot
            // replace the outcome already reported.
            try {
                response.close();
            } catch (final Exception ignore) {
            }
        }

    }

}
