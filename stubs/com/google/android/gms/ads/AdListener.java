// Stand-in for Google Mobile Ads' ad callbacks (never called: no ad loads).
package com.google.android.gms.ads;

/**
 * The real class also has onAdClosed, onAdClicked, onAdImpression and onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
