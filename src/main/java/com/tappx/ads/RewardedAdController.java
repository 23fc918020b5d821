/*
 * Loads a VAST video ad and plays it in a full-screen rewarded activity. load checks video support
 * and asks the loader, which answers through onLoaded; a non-null ad is stored and reported as
 * ready. show registers eventListener in a registry and passes the resulting handle to the
 * activity, so player events come back to whichever listener is current. destroy unregisters that
 * handle.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.tappx.sdk.android.RewardedVideoActivity;

public class RewardedAdController implements VastLoader.Callback {

    private final Context context;
    private final VastLoader loader;

    private Listener listener;
    private VastAd ad;
    private VideoAsset asset;
    /**
     * Null until the first show; later calls to show reuse the same registration.
     */
    private Integer handle = null;

    private VastPlayer.Listener eventListener = new VastPlayer.Listener() {
        @Override
        public void onCompleted() {
            if (listener != null)
                listener.onCompleted();
        }

        @Override
        public void onDismissed() {
            if (listener != null)
                listener.onDismissed();
        }

        @Override
        public void onClicked() {
            if (listener != null)
                listener.onClicked();
        }

        @Override
        public void onShown() {
            if (listener != null)
                listener.onShown();
        }

        @Override
        public void onRewarded() {
            if (listener != null)
                listener.onRewarded();
        }
    };

    public RewardedAdController(Context context, VastLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    private boolean canPlay() {
        return (DeviceUtils.canPlayVideo(context));
    }

    private void release() {
        // The listener is cleared only when a registration exists, so destroy before any show
        // leaves it set.
        if (handle != null) {
            ListenerRegistry.unregister(handle);
            listener = null;
        }
    }

    public boolean show() {
        if (ad == null)
            return false;

        if (handle == null){
            handle = ListenerRegistry.register(eventListener);
        }

        applyOrientation(ad);
        RewardedVideoActivity.startVast(context, ad, handle);

        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load(VideoAsset asset) {
        // Without video support, load returns silently and neither onReady nor onLoadFailed fires.
        if (!canPlay())
            return;

        this.asset = asset;
        loader.load(asset, this, context);
    }

    /**
     * With system auto-rotate on, the video follows the sensor. Otherwise it locks to the current
     * orientation when the host activity requests a fixed one, and follows the activity behind it
     * in every other case, including when the context is not an Activity.
     */
    private void applyOrientation(VastAd ad) {
        boolean autoRotate = false;

        try {
            // If the setting cannot be read, autoRotate stays false.
            autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        } catch (Exception e) {}

        if (autoRotate) {
            ad.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            ad.setOrientation((context instanceof Activity && ((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    @Override
    public void onLoaded(VastAd ad) {
        // A null ad reports failure and keeps any ad that was loaded earlier.
        if (ad != null) {
            this.ad = ad;
            if (listener != null)
                listener.onReady();
        } else if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public void destroy() {
        release();
    }

    public interface Listener {

        void onReady();

        void onLoadFailed();

        void onCompleted();

        void onShown();

        void onDismissed();

        void onClicked();

        void onRewarded();
    }
}
