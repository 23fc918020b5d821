/*
 * Defines an interstitial ad as an RTBDSPAdProtocol with its own delegate type and a show call on
 * an Activity that returns a boolean.
 */
package bidder;

import android.app.Activity;

import com.melnoto.sdk.protocols.RTBDSPAdProtocol;
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate;

public interface InterstitialAdProtocol extends RTBDSPAdProtocol {
    void setAdDelegate(RTBDSPInterstitialDelegate delegate);
    boolean show(Activity activity);
}
