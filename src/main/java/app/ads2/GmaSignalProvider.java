/*
 * Fetches an ad signal for a placement through the Google Mobile Ads query API and passes the
 * result on to a SignalRequestHandler. requestSignal builds a default AdRequest and wraps the
 * placement id and handler in a SignalQueryCallback. QueryInfo.generate then reports success or
 * failure to that callback later, not within this call. Requests that have no placement id never
 * reach the query API and are reported as errors.
 */
package app.ads2;

import android.content.Context;

import ads.AdLoadOptions;

import signals.BaseSignalProvider;
import signals.SignalConfig;
import signals.SignalListener;
import signals.SignalRequestHandler;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public class GmaSignalProvider extends BaseSignalProvider {
    private SignalConfig signalConfig;

    public GmaSignalProvider(SignalConfig inSignalConfig){
        super();
        signalConfig = inSignalConfig;
    }

    @Override
    public void requestSignal(Context context, String placementId, AdLoadOptions adLoadOptions, com.unity3d.scar.adapter.common.a_2 baseAdapterListener, SignalListener signalListener) {
        AdRequest request = new AdRequest.Builder().build();
        // The callback keeps placementId so that a successful query can be reported together with
        // the placement it was made for.
        SignalQueryCallback queryCallback = new SignalQueryCallback(placementId, new SignalRequestHandler(baseAdapterListener, signalConfig, signalListener));
        QueryInfo.generate(
                context,
                toAdFormat(adLoadOptions),
                request,
                queryCallback
        );
    }

    @Override
    public void requestSignalWithoutPlacement(Context context, AdLoadOptions adLoadOptions, com.unity3d.scar.adapter.common.a_2 baseAdapterListener, SignalListener callback) {
        // No query is generated here; both listeners are passed to the inherited reportError with
        // this fixed message.
        reportError("GMA v2000 - SCAR signal retrieval without a placementId not relevant", baseAdapterListener, callback);
    }

    public AdFormat toAdFormat(AdLoadOptions adLoadOptions) {
        switch (adLoadOptions) {
            case BANNER: {
                return AdFormat.BANNER;
            }

            case INTERSTITIAL: {
                return AdFormat.INTERSTITIAL;
            }

            case REWARDED: {
                return AdFormat.REWARDED;
            }
        }

        // Any option other than the three listed cases falls through to BANNER.
        return AdFormat.BANNER;
    }

}
