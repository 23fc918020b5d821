/*
 * Stands in when no real ad view exists: it has no view, ignores content and destroy, and fails
 * every load with a developer error.
 */
package com.tappx.ads;

import android.view.View;

public class FallbackAdView implements AdViewAdapter {

    private AdController.Listener callback;

    @Override
    public void destroy() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void loadAd() {
        SdkLogger.d("H/rVILrKlRts/uc0QGnmA4Hk17FLoSlHY2PnqDcbgWe1PU/zQugqYichQsbmZO3F");
        // bindListener must run before loadAd, or callback is null here.
        callback.onError(AdError.DEVELOPER_ERROR);
    }

    @Override
    public void loadContent(String html, int width, int height) {

    }

    @Override
    public void bindListener(AdController.Listener listener, Runnable runnable) {
        this.callback = listener;
    }
}
