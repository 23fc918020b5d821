// Stand-in for the FeedAd SDK's interstitial playback listener (not served): no call of it is made.
package com.feedad.android;

public interface InterstitialAdPlaybackListener {
}
