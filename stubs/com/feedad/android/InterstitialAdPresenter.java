// Stand-in for the FeedAd SDK's interstitial presenter (not served): it has no ad, so show plays nothing.
package com.feedad.android;

import android.content.Context;

public class InterstitialAdPresenter {
    public void show(Context context, InterstitialAdPlaybackListener listener, boolean option) {
    }
}
