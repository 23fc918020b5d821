/*
 * Adds Open Measurement (OMID) tracking to ad views. a(Context) activates the SDK, creates the
 * partner and starts caching the measurement script, which is shared across instances. a(String)
 * adds that script's tag to HTML. a(View, List) builds one session per view and caches it in
 * adViewSessions, keyed by the view. WebViews get an HTML session; any other view gets a native
 * session built from the cached script and the verification resources, with video events. Sessions
 * can only be created after activation succeeds, and each later event call (except friendly
 * obstructions) is posted through SCSUtil.d() rather than run inline.
 */
package com.smartadserver.android.library.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.Omid;
import com.iab.omid.library.smartadserver.adsession.AdEvents;
import com.iab.omid.library.smartadserver.adsession.AdSession;
import com.iab.omid.library.smartadserver.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver.adsession.Owner;
import com.iab.omid.library.smartadserver.adsession.Partner;
import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.adsession.video.PlayerState;
import com.iab.omid.library.smartadserver.adsession.video.Position;
import com.iab.omid.library.smartadserver.adsession.video.VastProperties;
import com.iab.omid.library.smartadserver.adsession.video.VideoEvents;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Open Measurement SDK manager for OMID 1.3.1.
 * See {@link SASOpenMeasurementManager.AdViewSession} interface for usage.
 */
public class SASOpenMeasurementManagerImpl extends SASOpenMeasurementManager {

    private final static String logTag = SASOpenMeasurementManagerImpl.class.getSimpleName();

    // OMID SDK script
    private static String scriptSource = null;

    // Logging SDK helper
    private SASRemoteLoggerManager remoteLogger = new SASRemoteLoggerManager();

    // Partner
    private Partner partner = null;

    // flag : is OMID activated successfully
    private boolean omidActivated = false;

    // cache for ad view OMID sessions created
    HashMap<View, AdViewSessionImpl> adViewSessions = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(Context context) {

        // Activation runs in a posted runnable, so this method returns before omidActivated is
        // set; a session request made before the runnable has run gets null.
        SCSUtil.d().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // omidActivated stays false if activation returns false or throws, and that
                    // flag gates all later session creation.
                    omidActivated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);

                    if (omidActivated) {
                        // The partner is created only after a successful activation, and every
                        // session built later is created with it.
                        partner = Partner.createPartner("Smartadserver", SASLibraryInfo.a().c());
                        // The script download starts with activation, ahead of the first native
                        // session, which needs the script.
                        loadScript();
                    }
                } catch (IllegalArgumentException e) {

                    // may (should) throw if SDK is not valid
                    SCSLog.a().a(logTag, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String a(String mraidScript) {

        // The check below means the tag is added at most once: a document that already references
        // this source is returned unchanged.
        String omidScriptSrc = "https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js";

        // check if OMSDK script has already been added previously, if not, add it
        if (!mraidScript.contains(omidScriptSrc)) {
            // Every "</head>" occurrence gets the tag before it, for example "<head></head>"
            // becomes "<head><script src=...></script></head>"; input with no "</head>" comes back
            // unchanged.
            mraidScript = mraidScript.replace("</head>", "<script src=\"" + omidScriptSrc + "\"></script>" + "</head>");
        }

        return mraidScript;
    }

    /**
     * Cache the result of remote OMID script download for further use.
     *
     * @param scriptSource the OMID script source as a String.
     * @return The script for chaining
     */
    static String cacheScript(final String scriptSource) {

        // The field is static, so a cached script is shared by every manager instance and later
        // calls to loadScript skip the fetch.
        SASOpenMeasurementManagerImpl.scriptSource = scriptSource;

        return scriptSource;
    }

    /**
     * Load OMID remote script if needed, in a background thread when called on the main thread.
     *
     * @return OMID script, null if loading is in progress on another thread.
     */
    private synchronized String loadScript() {

        // A fetch starts only while nothing is cached; once a script is stored, the cached value
        // is returned at once.
        if (scriptSource == null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    try {
                        URL scriptURL = new URL("https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js");

                        // Caching locks the manager instance, the same monitor loadScript holds,
                        // so storing the result cannot interleave with a check made inside
                        // loadScript on this instance.
                        synchronized (SASOpenMeasurementManagerImpl.this) {
                            SASOpenMeasurementManagerImpl.cacheScript(SCSFileUtil.a(scriptURL));
                        }
                    } catch (MalformedURLException e) {
                        // can not happen....
                    }
                }
            };

            // On the main thread the fetch moves to a new thread and this call returns the current
            // value, which is null on the first call. Off the main thread it runs inline, so the
            // returned value is the freshly cached script.
            if (isMainThread()) {
                new Thread(r).start();
            } else {
                r.run();
            }
        }

        return scriptSource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdViewSession a(View adView) {
        // Returns null when no session was created for this view, when creation failed, or after
        // the session's i() removed it.
        return adViewSessions.get(adView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdViewSession a(final View adView, final List<HashMap<String, String>> openMeasurementConfiguration) {

        // Nothing is created until activation has succeeded; callers must handle a null session.
        if (!omidActivated) {
            return null;
        }

        // ensure script is loaded
        loadScript();

        // create a session
        if (a(adView) == null) {

            // re-usable runnable to create the session on the main thread
            Runnable r = new Runnable() {
                // Chooses the logging resource, builds the session, caches it, then wakes any
                // thread waiting on this runnable.
                @Override
                public void run() {

                    // get the resource object for whom is responsible (randomly chosen among the list if multiple resources are set)
                    HashMap<String, String> providingResourceCuple = null;
                    // Math.random() is below 1, so the truncated index is always within the list;
                    // with 3 entries and a draw of 0.7, 0.7 * 3 = 2.1 gives index 2.
                    if (openMeasurementConfiguration != null && openMeasurementConfiguration.size() > 0) {
                        providingResourceCuple = openMeasurementConfiguration.get((int)(Math.random() * openMeasurementConfiguration.size()));
                    }

                    try {
                        // Every configuration entry goes into the session's verification
                        // resources; the random pick above only decides what gets logged.
                        AdViewSessionImpl adViewSession = new AdViewSessionImpl(partner, adView, openMeasurementConfiguration);
                        // The view is cached only after the constructor returns, so a failed
                        // creation leaves no entry and a later call tries again.
                        adViewSessions.put(adView, adViewSession);

                        SCSLog.a().a(logTag, "Start session for Open Measurement SDK");


                        // log SDK info
                        if (providingResourceCuple != null) {
                            remoteLogger.a(providingResourceCuple.get("vendor"), providingResourceCuple.get("javascriptResourceUrl"), (adView instanceof WebView ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW : SASLogOpenMeasurementNode.ImplementationType.NATIVE));
                        }

                    } catch (IllegalArgumentException e) {

                        // may (should) throw if SDK is not valid
                        SCSLog.a().a(logTag, "Can start session for Open Measurement SDK : " + e.getMessage());

                        // log error info
                        SASLogOpenMeasurementNode.ImplementationType implementationType;
                        if (adView instanceof WebView) {
                            implementationType = SASLogOpenMeasurementNode.ImplementationType.WEBVIEW;
                        } else {
                            implementationType = SASLogOpenMeasurementNode.ImplementationType.NATIVE;
                        }

                        if (providingResourceCuple != null) {
                            remoteLogger.a(e, providingResourceCuple.get("vendor"), providingResourceCuple.get("javascriptResourceUrl"), implementationType);
                        } else {
                            remoteLogger.a(e, null, null, implementationType);
                        }
                    }

                    // Here "this" is the runnable itself, the object the calling thread waits on;
                    // notify runs after both the success and the IllegalArgumentException paths.
                    synchronized (this) {
                        notify();
                    }

                }
            };

            // ensure session creation is perform on the main thread
            if (isMainThread()) {

                // already on main thread, call the runnable
                r.run();

            } else {

                // not on the main thread, wait after runnable completion
                synchronized (r) {
                    // The caller holds r's monitor while posting, and run needs that same monitor
                    // to notify, so the notify cannot happen before wait() has released it.
                    SCSUtil.d().post(r);

                    try {
                        // If interrupted, the wait ends early and the lookup below may still
                        // return null because creation has not finished.
                        r.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Returns the session that already existed or the one just created; null if creation
        // failed.
        return a(adView);
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Wraps one OMID AdSession for one view; the constructor starts the session, and the methods
     * forward lifecycle and video events to it.
     */
    private class AdViewSessionImpl implements SASOpenMeasurementManager.AdViewSession {

        AdSession adSession;

        View adView;

        /**
         * Set only for non-WebView views, whose sessions use native ownership of video events.
         */
        VideoEvents videoEvents;

        /**
         * Built from the configuration entries; only the native session context uses it.
         */
        List<VerificationScriptResource> verificationResources;
        AdSessionConfiguration sessionConfiguration;
        AdSessionContext sessionContext;

        /**
         * AdViewSession implementation.
         *
         * @param partner The OMID Partner.
         * @param adView  The ad view to track.
         * @param providingInfo Javascript info for whom provide the resource
         * @throws IllegalArgumentException Thrown if OMID session setup failed, typically if OMID SDK is not valid.
         */
        public AdViewSessionImpl(Partner partner, View adView, List<HashMap<String, String>> providingInfo) throws IllegalArgumentException {

            this.adView = adView;

            // VerificationsScriptResource list
            verificationResources = new ArrayList<>();
            // Each entry becomes one resource; an entry that throws, such as one with a malformed
            // URL, is skipped and the rest are still added.
            if(providingInfo != null && providingInfo.size() > 0) {
                for (HashMap<String, String> providingResourceCuple : providingInfo) {
                    try {
                        String verificationParameters = providingResourceCuple.get("verificationParameters");
                        String vendorKey = providingResourceCuple.get("vendor");
                        URL JSResourceURL = new URL(providingResourceCuple.get("javascriptResourceUrl"));

                        VerificationScriptResource verificationScriptResource;

                        // An empty vendor gives a resource with the URL alone. Otherwise non-empty
                        // parameters give vendor, URL and parameters, and empty parameters give
                        // vendor and URL, so vendor "" wins over any parameters.
                        if(vendorKey != null && vendorKey.length() == 0){
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(JSResourceURL);
                        } else if (verificationParameters.length() > 0) {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, JSResourceURL, verificationParameters);
                        } else {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendorKey, JSResourceURL);
                        }

                        verificationResources.add(verificationScriptResource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // session initialization
            if (adView instanceof WebView) {

                // The HTML context takes the WebView itself; the verification list built above is
                // not passed on this path.
                sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, "");
                // A null video owner means this session has no native video events, which is why
                // videoEvents stays null for WebViews.
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
                adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);

            } else {
                // loadScript() returns the cached script. When none is cached yet and this runs on
                // the main thread, it starts a fetch and returns null.
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, loadScript(), verificationResources, "");
                // Native ownership of both impressions and video events is what allows VideoEvents
                // to be created from this session below.
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
                adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);


                videoEvents = VideoEvents.createVideoEvents(adSession);
            }

            // The view is registered before start() so the session measures it from the moment it
            // begins.
            adSession.registerAdView(adView);

            adSession.start();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void i() {

            // The cache entry is removed at once, not in the posted runnable, so a(View) returns
            // null and a new session for the same view can be created right away.
            adViewSessions.remove(adView);

            if (adSession != null) {
                // finish() and clearing the field run later in a posted runnable.
                SCSUtil.d().post(new Runnable() {
                    @Override
                    public void run() {
                        adSession.finish();
                        adSession = null;
                    }
                });
            }

            // short pause after requesting the session to finish
            try {
                // Blocks the calling thread for 100 ms after posting the finish request.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void a(final float videoOffset, final boolean isSkippable) {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The offset and skippable flag are passed as given, with the position
                        // always STANDALONE.
                        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(videoOffset, isSkippable, Position.STANDALONE);
                        videoEvents.loaded(vastProperties);

                        SCSLog.a().a(logTag, "trigger onVideoAdLoaded for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.a().a(logTag, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void a() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new AdEvents is created on each call. A failure from the SDK, such as
                        // an invalid session state, is logged rather than thrown.
                        AdEvents adEvents = AdEvents.createAdEvents(adSession);
                        adEvents.impressionOccurred();

                        SCSLog.a().a(logTag, "trigger impression for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.a().a(logTag, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void a(View obstructionView) {

            try {
                // Unlike the event methods, this runs directly on the calling thread instead of
                // being posted.
                adSession.addFriendlyObstruction(obstructionView);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.a().a(logTag, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        @Override
        public void a(final float videoDuration, final float videoVolume) {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Duration and volume are forwarded unchanged to the session's video start
                        // event.
                        videoEvents.start(videoDuration, videoVolume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void b() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Quartile, midpoint and completion calls are posted in call order, so the
                        // SDK receives them in the order the player reports them.
                        videoEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void c() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posted like the other video events; an IllegalStateException from the
                        // SDK is printed and not rethrown.
                        videoEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void d() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same pattern as firstQuartile: posted, and a state error is printed
                        // only.
                        videoEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void e() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Completion is forwarded like the quartiles; the session itself stays
                        // open until i() is called.
                        videoEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void f() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pause and resume are posted independently, so their order matches the
                        // order of these calls.
                        videoEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void g() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Mirrors f(): posted, and a state error is printed only.
                        videoEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void h() {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Forwarded through the same posted path; a skip reported in a state the
                        // SDK rejects is printed only.
                        videoEvents.skipped();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void a(final float volume) {

            SCSUtil.d().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The new volume value is forwarded to the SDK unchanged.
                        videoEvents.volumeChange(volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void a(final boolean fullscreen) {

            // This is the only event method that checks videoEvents first; for WebView sessions
            // nothing is posted.
            if (videoEvents != null) {
                SCSUtil.d().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // true maps to FULLSCREEN and false to NORMAL; no other player states
                            // are reported from here.
                            PlayerState state = fullscreen? PlayerState.FULLSCREEN: PlayerState.NORMAL;
                            videoEvents.playerStateChange(state);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
