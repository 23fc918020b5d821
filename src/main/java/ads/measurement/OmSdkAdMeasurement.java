/*
 * Implements ad measurement on top of the Open Measurement library. start3 activates the library
 * on the main thread and records the partner. startSession then builds one OmSdkSession per ad
 * view and keeps it in the sessions map until finishSession removes it. Each session turns the
 * view's verification list into script resources, chooses an HTML or native context from the view
 * type, and starts a library ad session in its constructor. startSession blocks a background
 * caller until that construction has finished on the main thread, and session event methods hand
 * their library calls to the main handler.
 */
package ads.measurement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import reporting.ReportingService;
import reporting.SessionFactory;

import util.EventName;
import util.HttpClientFactory;
import util.ScriptLoader;

import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSession;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.Partner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.media.InteractionType;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.adsession.media.PlayerState;
import com.iab.omid.library.smartadserver1.adsession.media.Position;
import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

import logging.LogWriter;

import verification.Resource;
import verification.TrackingEvent;
import verification.Verification;

import tracking.AdSessionListener;

import context.AdContext.ContextType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OmSdkAdMeasurement extends AdMeasurementProvider {

    private static final String TAG = "b";
    /**
     * Script text shared by all instances; it stays null until a load succeeds, and it is read and
     * written under the class lock.
     */
    private static String omsdkScript;
    public static final int NO_FLAG = 0;
    /**
     * Reporting session created in start3; reportUnexecuted sends nothing while it is still null.
     */
    private ReportingService session;
    private Partner partner = null;
    /**
     * Set on the main thread by start3's posted task; startSession returns null while it is false.
     */
    private boolean omidActive = false;
    /**
     * Live sessions keyed by ad view. startSession adds an entry after building the session,
     * finishSession removes it, and getSessionForView reads it.
     */
    HashMap sessions = new HashMap();

    public OmSdkAdMeasurement() {
    }

    /**
     * Sends every tracking event of the verification whose name matches the not-executed event.
     * Before sending, the %5BREASON%5D token in its URL is replaced with 2.
     */
    private void reportUnexecuted(Verification verification) {
        List trackingEvents = verification.trackingEvents();
        for (Iterator i = trackingEvents.iterator(); i.hasNext(); ) {
            TrackingEvent event = (TrackingEvent) i.next();
            if (session != null && event.eventName().equals(EventName.VERIFICATION_NOT_EXECUTED.toString())) {
                final String url = event.url();
                //Non executed URI
                final String uri = url.replace("%5BREASON%5D", "2");
                session.report(uri, true);
            }
        }
    }

    /**
     * Returns the cached script or, when none is cached yet, starts a load. On the main thread the
     * load runs on a new thread, and this call returns the current value, which is null until some
     * load has finished. On any other thread the load runs inline and its result is returned.
     */
    private static synchronized String loadOmidScript() {
        if (omsdkScript == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL omid = new URL("https://apps.sascdn.com/sdk/omsdk/1.4.2/omsdk-v1.min.js");
                        // The background thread holds the class lock for the whole load, so a
                        // concurrent loadOmidScript call waits until the assignment is done.
                        synchronized (OmSdkAdMeasurement.class) {
                            omsdkScript = ScriptLoader.load(omid);
                        }
                    } catch (MalformedURLException e) {
                        // ignored: the script stays unloaded
                    }
                }
            };

            //if mainThread seperate to another
            if (isMainThread()) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
        }
        return omsdkScript;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public AdSessionCallbacks getSessionForView(View view) {
        return (AdSessionCallbacks) sessions.get(view);
    }

    @Override
    public void start3(final Context context, final String partnerVersion, final String partnerName) {

        // Created synchronously, before the posted activation, so reportUnexecuted can use it as
        // soon as start3 returns.
        session = SessionFactory.create(context);

        Handler handler = HttpClientFactory.mainHandler();
        // Activation runs later on the main thread; until it has run, omidActive stays false and
        // startSession returns null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    {
                        Omid.activate(context);
                        omidActive = Omid.isActive();
                        updateActivity();
                        partner = Partner.createPartner(partnerName, partnerVersion);
                        // Started here, on the main thread, the script download runs in the
                        // background ahead of the first native session, which needs the script.
                        loadOmidScript();
                    }
                } catch (IllegalArgumentException e) {
                    // Only IllegalArgumentException is caught. If createPartner is the one that
                    // throws, omidActive may already be true while partner keeps its previous
                    // value.
                    LogWriter.getInstance().log(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public String injectScript(String content) {
        final String scriptRegexp = "https://apps.sascdn.com/sdk/omsdk/1.4.2/omsdk-v1.min.js";
        final String script = "<script src=\"" + scriptRegexp + "\"></script>";
        final String htmlClosingTag = "</head>";
        if (!content.contains(scriptRegexp)) {
            content = content.replace(htmlClosingTag, script + htmlClosingTag);
        }

        return content;
    }

    @Override
    public AdSessionCallbacks startSession(final View adView, final List verificationResources, final boolean isVideo, final boolean impressionLoaded, final AdSessionListener sessionListener) {
        // Returns null until start3's posted activation has set the flag.
        if (!omidActive) {
            return null;
        }
        // Starts the script load early; the native context reads the cached script again in the
        // OmSdkSession constructor.
        loadOmidScript();
        // A view keeps its first session until finishSession. A repeated call returns that session
        // without rebuilding it, even if the arguments differ.
        if (getSessionForView(adView) != null) {
            return getSessionForView(adView);
        }
        final Runnable runnable = new Runnable() {
            public void run() {
                Verification verificationResource = null;
                // One verification is picked at random, and it is used only for the listener
                // callbacks; the session itself gets the whole list. For a list of 3,
                // Math.random() times 3 is truncated to 0, 1 or 2.
                if (verificationResources != null && verificationResources.size() > 0) {
                    int index = (int) (Math.random() * verificationResources.size());
                    verificationResource = (Verification) verificationResources.get(index);
                }
                try {
                    // Built on the main thread in both branches below. If it throws
                    // IllegalArgumentException, nothing is put in the map, and the final lookup
                    // returns null.
                    final OmSdkSession sessionCallbacks = new OmSdkSession(partner, adView, verificationResources, isVideo, impressionLoaded);
                    sessions.put(adView, sessionCallbacks);
                    LogWriter.getInstance().log(TAG, "Start session for Open Measurement SDK");
                    // Success is reported with the native context type even for a WebView. The
                    // picked verification must have at least one resource, because its first
                    // resource URL is read.
                    if (sessionListener != null && verificationResource != null)
                        sessionListener.onSessionStarted(verificationResource.vendor(), ((Resource) verificationResource.resources().get(0)).url(), ContextType.NATIVE);
                } catch (IllegalArgumentException e) {
                    LogWriter.getInstance().log(TAG, "Can not start session for Open Measurement SDK : " + e.getMessage());
                    if (sessionListener != null) {
                        ContextType contextType = ContextType.NATIVE;
                        // On failure, a WebView ad is reported with the web view context type and
                        // any other view as native.
                        if (adView instanceof WebView) {
                            contextType = ContextType.WEBVIEW;
                        }
                        if (verificationResource != null)
                            sessionListener.onSessionFailed(e, verificationResource.vendor(), ((Resource) verificationResource.resources().get(0)).url(), contextType);
                        else
                            sessionListener.onSessionFailed(e, null, null, contextType);
                    }
                }
                // Wakes the caller blocked in runnable.wait below. When this runs inline on the
                // main thread, nothing is waiting and the notify has no effect.
                synchronized (this) {
                    this.notify();
                }
            }
        };

        // On the main thread the session is built inline; on other threads the work is posted to
        // the main handler and this thread waits for it.
        if (isMainThread()) {
            runnable.run();
        } else {

            // run on the main thread and wait until the session is created
            synchronized (runnable) {
                // The runnable's monitor is held while posting, so the posted task cannot reach
                // its notify until this thread has released the monitor inside wait.
                Handler handler = HttpClientFactory.mainHandler();
                handler.post(runnable);
                try {
                    runnable.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when construction failed, otherwise the session built above or by an earlier call.
        return getSessionForView(adView);
    }

    public void updateActivity() {
        Omid.updateLastActivity();
    }

    /**
     * One library ad session for one view. The constructor configures and starts it. The event
     * methods post the library calls to the main handler, and each posted task checks the object
     * it needs for null when it runs.
     */
    private class OmSdkSession implements AdSessionCallbacks {

        AdSessionConfiguration sessionConfiguration;
        AdSessionContext sessionContext;
        /**
         * Script resources built from the verification list; they reach the library only through
         * the native context.
         */
        List verificationResources = new ArrayList();

        AdSession adSession;
        AdEvents adEvents;
        /**
         * Created only for video creatives on views that are not a WebView; while it is null,
         * every video event is a no-op.
         */
        MediaEvents mediaEvents;
        View adView;

        public OmSdkSession(Partner partner, View adView, List verificationResources, boolean isVideo, boolean impressionLoaded) {
            this.adView = adView;
            // A null or empty list leaves the resource list empty and reports nothing.
            if (verificationResources != null && verificationResources.size() > 0) {
                // running through resources
                for (Iterator i = verificationResources.iterator(); i.hasNext(); ) {
                    Verification verification = (Verification) i.next();
                    String params = verification.parameters();
                    String vendorKey = verification.vendor();

                    boolean executed = false;
                    boolean foundUnsupportedResource = false;

                    for (Iterator j = verification.resources().iterator(); j.hasNext(); ) {
                        // if find one script we consider it is
                        // executed
                        Resource res = (Resource) j.next();
                        // A verification counts as executed once any of its JavaScript resources
                        // yields a script resource.
                        if (res.type() == Resource.ResourceType.JAVASCRIPT) {
                            VerificationScriptResource vres = null;
                            try {
                                // Vendor and parameters are passed only when both are non-empty.
                                // If either is null or empty, the script resource is created from
                                // the URL alone.
                                if (vendorKey == null || vendorKey.length() == 0 || params == null || params.length() == 0) {
                                    vres = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(res.url()));
                                } else {
                                    vres = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, new URL(res.url()), params);
                                }
                                this.verificationResources.add(vres);
                                executed = true;
                            } catch (MalformedURLException e) {
                                // malformed URL: this resource is skipped
                            }
                        } else {
                            foundUnsupportedResource = true;
                        }
                    }
                    // Reported only when no JavaScript resource succeeded and at least one
                    // resource was not JavaScript. For example, a verification whose only resource
                    // is JavaScript with a malformed URL is neither used nor reported.
                    if (!executed && foundUnsupportedResource) {
                        // if javascript neither found then we report not
                        // executed
                        reportUnexecuted(verification);
                    }
                }
            }

            // impressionLoaded true selects LOADED with a JavaScript owner; false selects
            // BEGIN_TO_RENDER with a native owner. Video events get a native owner only when
            // isVideo is true.
            ImpressionType impressionType = ImpressionType.BEGIN_TO_RENDER;
            if (impressionLoaded) {
                impressionType = ImpressionType.LOADED;
            }
            Owner impressionOwner = Owner.NATIVE;
            if (impressionLoaded) {
                impressionOwner = Owner.JAVASCRIPT;
            }
            Owner videoEventsOwner = Owner.NONE;
            if (isVideo) {
                videoEventsOwner = Owner.NATIVE;
            }

            CreativeType creativeType;
            //if html page
            if (adView instanceof WebView) {
                creativeType = CreativeType.HTML_DISPLAY;

                sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, null, "");

            } else {
                if (isVideo) {
                    creativeType = CreativeType.VIDEO;
                } else {
                    creativeType = CreativeType.NATIVE_DISPLAY;
                }

                // Passes the script cached at this moment. Because this runs on the main thread, a
                // script that is not cached yet starts a background load, and null is passed.
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, loadOmidScript(), this.verificationResources, null, "");
            }

            sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, videoEventsOwner, false);
            adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
            adEvents = AdEvents.createAdEvents(adSession);
            if (creativeType == CreativeType.VIDEO) {
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }
            // The view is registered and the session started before the constructor returns, so
            // any session put in the map is already running.
            adSession.registerAdView(adView);
            adSession.start();
        }

        @Override
        public void startVideo(final float duration, final float volume) {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            // A duration of zero or less sends no start event.
                            if (duration > 0) {
                                mediaEvents.start(duration, volume);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public synchronized void finishSession() {
            sessions.remove(adView);
            if (adSession != null) {
                Handler handler = HttpClientFactory.mainHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adSession is cleared after finish, so later posted tasks such as
                        // addObstruction skip it.
                        adSession.finish();
                        adSession = null;
                    }
                });
            }
            // The caller then sleeps 100 ms while still holding this session's monitor. During
            // that time, a posted addObstruction task that needs the same monitor is held back.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onVideoClick() {
            // Checked before posting and again inside the task; when there are no media events,
            // nothing is posted.
            if (mediaEvents != null) {
                Handler handler = HttpClientFactory.mainHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null) {
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            if (mediaEvents != null) {
                Handler handler = HttpClientFactory.mainHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null) {
                                mediaEvents.playerStateChange(fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoLoaded(final float skipOffset, final boolean autoplay) {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            VastProperties properties;
                            // A skip offset of zero or more gives skippable properties, for
                            // example with offset 5. Any negative value, such as -1, gives
                            // non-skippable properties. Position is STANDALONE in both cases.
                            if (skipOffset >= 0) {
                                properties = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoplay, Position.STANDALONE);
                            } else {
                                properties = VastProperties.createVastPropertiesForNonSkippableMedia(autoplay, Position.STANDALONE);
                            }
                            adEvents.loaded(properties);
                            LogWriter.getInstance().log(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        LogWriter.getInstance().log(TAG, "Can not notify Open Measurement SDK of video ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void addObstruction(final View view, final ObstructionPurpose purpose) {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Takes the same monitor as finishSession, so it cannot run while
                    // finishSession is removing the entry or sleeping.
                    synchronized (OmSdkSession.this) {
                        // Purposes are mapped by constant name, so every ObstructionPurpose name
                        // must exist in FriendlyObstructionPurpose. This lookup sits outside the
                        // try below.
                        FriendlyObstructionPurpose friendlyPurpose = FriendlyObstructionPurpose.valueOf(purpose.toString());
                        try {
                            if (adSession != null) {
                                adSession.addFriendlyObstruction(view, friendlyPurpose, null);
                            }
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            LogWriter.getInstance().log(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
                        }
                    }
                }
            });

        }

        @Override
        public void onThirdQuartile() {
            // The quartile, volume, completion, pause, resume and skip events all follow this
            // pattern: post to the main handler, do nothing when there are no media events, and
            // print any IllegalStateException from the library.
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (mediaEvents != null) {
                            mediaEvents.thirdQuartile();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onMidpoint() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.midpoint();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(final float newVolume) {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.volumeChange(newVolume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFirstQuartile() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.firstQuartile();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onAdLoaded() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            // Sends loaded without VAST properties, unlike onVideoLoaded, which
                            // passes skip and autoplay details.
                            adEvents.loaded();
                            LogWriter.getInstance().log(TAG, "trigger onAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        LogWriter.getInstance().log(TAG, "Can not notify Open Measurement SDK of ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onImpression() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            adEvents.impressionOccurred();
                            LogWriter.getInstance().log(TAG, "trigger impression for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        LogWriter.getInstance().log(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.complete();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoPaused() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoResumed() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.resume();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoSkipped() {
            Handler handler = HttpClientFactory.mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.skipped();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
