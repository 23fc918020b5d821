/*
 * Gives callers one lazily created ad measurement provider. getInstance builds an
 * OmSdkAdMeasurement by reflection. If that throws, it falls back to an anonymous provider whose
 * session methods return null, whose start3 does nothing and whose injectScript returns the markup
 * unchanged. Callers start the provider with start3, open a session for an ad view with
 * startSession, look it up later with getSessionForView, and then report events through the
 * AdSessionCallbacks it returns.
 */
package ads.measurement;

import android.content.Context;
import android.view.View;

import java.util.List;

import tracking.AdSessionListener;

public abstract class AdMeasurementProvider {
    private static AdMeasurementProvider instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. Once set, the same
     * instance is returned for the rest of the process, even when it is the fallback.
     */
    public synchronized static AdMeasurementProvider getInstance() {
        if (instance == null) {
            Class providerClass = null;
            try {
                providerClass = OmSdkAdMeasurement.class;

                instance = (AdMeasurementProvider) providerClass.newInstance();

            } catch (Exception e) {
                // Fallback used when creating the provider throws any Exception. Callers must cope
                // with null sessions, because startSession and getSessionForView return null here.
                instance = new AdMeasurementProvider() {

                    @Override
                    public AdSessionCallbacks startSession(View adView, List verificationResources, boolean isVideo, boolean impressionLoaded, AdSessionListener sessionListener) {
                        return null;
                    }

                    @Override
                    public AdSessionCallbacks getSessionForView(View view) {
                        return null;
                    }

                    @Override
                    public void start3(Context context, String partnerVersion, String partnerName) {
                    }

                    @Override
                    public String injectScript(String markup) {
                        return markup;
                    }

                };
            }
        }
        return instance;
    }

    public abstract AdSessionCallbacks startSession(View adView, List verificationResources, boolean isVideo, boolean impressionLoaded, AdSessionListener sessionListener);

    public abstract AdSessionCallbacks getSessionForView(View view);

    public abstract void start3(Context context, String partnerVersion, String partnerName);

    public abstract String injectScript(String markup);

    /**
     * Per-view event sink returned by startSession; an implementation reports ad and video
     * lifecycle events for the view it was created for.
     */
    public static interface AdSessionCallbacks {

        void startVideo(float duration, float volume);

        void finishSession();

        void onVideoLoaded(float skipOffset, boolean autoplay);

        void onAdLoaded();

        void onImpression();

        void onVideoClick();

        void addObstruction(View view, ObstructionPurpose purpose);

        void setFullscreen(boolean fullscreen);

        void onVideoComplete();

        void onVolumeChanged(float newVolume);

        void onThirdQuartile();

        void onFirstQuartile();

        void onMidpoint();

        void onVideoSkipped();

        void onVideoPaused();

        void onVideoResumed();

        /**
         * OmSdkAdMeasurement maps these constants to the library's obstruction purposes by name,
         * so each name here must also exist there.
         */
        enum ObstructionPurpose {
            VIDEO_CONTROLS,
            CLOSE_AD,
            NOT_VISIBLE,
            OTHER
        }
    }
}
