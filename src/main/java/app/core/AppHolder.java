/*
 * Base Application that fills shared static state (context, package info, resources, a main-thread
 * handler and screen metrics) in onCreate, and sets up Firebase Analytics, Adjust, a tracker, and
 * the AATKit ad SDK with a sticky banner and a fullscreen placement. The statics and getters hold
 * real values only after onCreate has run. Messages posted through sendMessage to mainHandler
 * reach the subclass's dispatchMessage. Consent is one static ManagedConsent: initConsent,
 * editConsent and reloadConsent create or replace it, and initConsent and reloadConsent also hand
 * it to AATKit. logEvent reports each event both to Firebase and to the tracker.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.torravio.f24.ui.app.F24;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.BannerPlacementSize;
import com.taltator.addapptr.FullscreenPlacement;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.StickyBannerPlacement;
import com.taltator.addapptr.consent.CMPGoogle;

import app.ads.NotificationEventSet;
import app.util.AppUtils;
import tracking.Tracker;
import tracking.TrackerFactory;
import tracking.TrackerSettings;
import trackhelper.Analytics;

import java.io.IOException;
import java.util.HashMap;

/**
 * Subclasses must implement dispatchMessage, which receives each message that mainHandler handles.
 */
public abstract class AppHolder extends MultiDexApplication implements AppConfig.AdLifecycleListener {
    /**
     * These three statics are set in onCreate and stay null until then; if the package lookup
     * throws, packageInfo and resources stay null.
     */
    public static Context appContext;
    public static PackageInfo packageInfo;
    public static Resources resources;

    private static FirebaseAnalytics analytics;
    public static Handler mainHandler;

    private static AppHolder instance;

    /**
     * After onCreate this returns the running Application, because onCreate stores itself in
     * instance; before that, the first call constructs an F24 directly.
     */
    public static synchronized AppHolder getInstance() {
        if (instance == null) {
            instance = new F24();
        }
        return instance;
    }

    public static Context getAppContext() {
        peekInstance();
        return appContext;
    }

    public static synchronized AppHolder peekInstance() {
        return instance;
    }

    /**
     * A null handler drops the message with no error; a delay of 0 sends it at once. For example,
     * sendMessage(mainHandler, 5, null, 0, 0, 200) reaches dispatchMessage with what 5 after about
     * 200 ms.
     */
    public static void sendMessage(Handler handler, int id, Object body, int iValue, int iValue2, long delayMillis) {
        Message obtain = new Message();
        obtain.what = id;
        obtain.obj = body;
        obtain.arg1 = iValue;
        obtain.arg2 = iValue2;
        if (handler != null) {
            if (delayMillis == 0) {
                handler.sendMessage(obtain);
            } else {
                handler.sendMessageDelayed(obtain, delayMillis);
            }
        }
    }

    public static ManagedConsent consent;
    public static boolean consentUiShown;

    /**
     * initConsent reads and clears this flag, so one set flag produces one consent prompt.
     */
    public static boolean consentPending = false;

    /**
     * The first call builds the consent object and passes it to AATKit through a runtime
     * reconfigure. Later calls do not rebuild it; they only show the consent UI when
     * consentPending was set.
     */
    public void initConsent(Activity act, ManagedConsent.ManagedConsentDelegate sdkManagedConsentDelegate) {
        if (consent == null) {
            final CMPGoogle consentSdk = new CMPGoogle(act);
            consent = new ManagedConsent(consentSdk, act, sdkManagedConsentDelegate);

            AATKitRuntimeConfiguration rConfiguration = new AATKitRuntimeConfiguration();
            rConfiguration.setConsent(consent);
            AATKit.reconfigure(rConfiguration);

        } else
            if (consentPending) {
            consentPending = false;
            consent.showIfNeeded(act);
        }
    }

    public synchronized void logScreen(String screenName) {
    }

    public synchronized void logEventWithParams(String event, HashMap params) {
    }

    /**
     * This reuses the existing consent or creates one, then opens the editor; unlike initConsent,
     * it does not pass a newly created consent to AATKit.
     */
    public void editConsent(Activity act, ManagedConsent.ManagedConsentDelegate sdkManagedConsentDelegate) {
        if (consent == null) {
            final CMPGoogle consentSdk = new CMPGoogle(act);
            consent = new ManagedConsent(consentSdk, act, sdkManagedConsentDelegate);
        }

        consent.editConsent(act);
    }

    private String advertisingId = null;

    /**
     * mainHandler runs this on the main thread, and any Throwable it throws is swallowed there.
     */
    abstract protected void dispatchMessage(Message msg);

    /**
     * The lookup runs on the shared AsyncTask executor. If Play Services returns null info, the
     * fallback string is stored. If one of the three caught exceptions occurs, advertisingId keeps
     * its previous value, which starts as null.
     */
    public void fetchAdvertisingId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String tmp = "F/Ad";
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppHolder.getAppContext());
                    tmp = (idInfo != null ? idInfo.getId() : tmp);
                    AppHolder.this.advertisingId = tmp;
                    AppUtils.logDebug("my id : " + advertisingId);

                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }

            }
        });
    }

    private StickyBannerPlacement stickyBanner;
    private FullscreenPlacement fullscreenPlacement;

    public StickyBannerPlacement getStickyBanner() {
        return stickyBanner;
    }

    /**
     * The screen metric statics are filled by initScreenMetrics during onCreate and read 0 before
     * that.
     */
    private static int densityDpi;

    public int getDensityDpi() {
        return densityDpi;
    }

    private static int screenHeight;

    public int getScreenHeight() {
        return screenHeight;
    }

    private static int screenWidth;

    public int getScreenWidth() {
        return screenWidth;
    }

    public FullscreenPlacement getFullscreenPlacement() {
        return fullscreenPlacement;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);


        try {
            appContext = getApplicationContext();
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo("com.torravio.f24", PackageManager.GET_META_DATA);
            resources = getApplicationContext().getResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Handler built with no Looper binds to the current thread's Looper, which is the main
        // thread here because onCreate runs there.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    instance.dispatchMessage(msg);
                } catch (Throwable t) {
                }
            }
        };
        initScreenMetrics();
        analytics = FirebaseAnalytics.getInstance(this);
        String adjustAppToken =  "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, environment);
        // Returning true tells Adjust to open the received deferred deeplink itself.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {

                return true;
            }
        });
        config.setLogLevel(LogLevel.VERBOSE);

        Adjust.onCreate(config);
        // Adjust needs resume and pause calls to track sessions, and these callbacks forward them
        // for every activity.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // Resetting consent makes the next initConsent call build a new consent object and hand it
        // to AATKit.
        consent = null;

        AATKitConfiguration config2 = new AATKitConfiguration(this);
        config2.setConsentRequired(true);
        config2.setUseDebugShake(false);
        AATKit.init(config2);

        // Both placements are created once per process, and the fullscreen one reloads on its own
        // from here on.
        stickyBanner = AATKit.createStickyBannerPlacement("StickyBanner", BannerPlacementSize.Banner320x53);
        fullscreenPlacement = AATKit.createFullscreenPlacement("Fullscreen");
        fullscreenPlacement.startAutoReload();
        fetchAdvertisingId();
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityStarted(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivityDestroyed(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    }
    private Tracker tracker;
    /**
     * The tracker is built lazily, once, under the instance lock, with a fixed URL and site id 9;
     * later calls return the same object.
     */
    public synchronized Tracker getAnalyticsTracker() {
        if (tracker == null) {
            String url = "http://tracker.example/stat/piwik.php";
            int siteId = 9;
            TrackerFactory trackerFactory = TrackerFactory.create(url, siteId);
            tracker = trackerFactory.build(TrackerSettings.getInstance(this));
        }

        return tracker;
    }
    /**
     * The channel id and name come from NotificationEventSet entry 0; calling this again with the
     * same id does not create a second channel.
     */
    public void createNotificationChannel() {
        // The channel is created only on API level O and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(NotificationEventSet.getSoundName(0) , NotificationEventSet.getSoundLabel(0) , NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

        }
    }
    /**
     * The Firebase ITEM_NAME is added only for a non-empty indicator, but the tracker path always
     * includes it. For example, ("share", "news") gives the path "/share/news" titled "share",
     * while ("open", null) gives "/open/null".
     */
    public synchronized void logEvent(String event, String indicator) {
        Bundle bundle = new Bundle();
        if (indicator != null && !indicator.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, indicator);
        }
        analytics.logEvent(event, bundle);
        String vId ="/" +  event + "/" + indicator;
        Analytics.track().screen(vId).title(event).with(getAnalyticsTracker());

    }

    /**
     * Unlike initConsent, this always replaces the consent object and hands the new one to AATKit.
     */
    public void reloadConsent(Activity activity, ManagedConsent.ManagedConsentDelegate callback) {
        final CMPGoogle consentSdk = new CMPGoogle(activity);
        consent = new ManagedConsent(consentSdk, activity, callback);
        AATKitRuntimeConfiguration rConfiguration = new AATKitRuntimeConfiguration();
        rConfiguration.setConsent(consent);
        AATKit.reconfigure(rConfiguration);
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Values are in pixels from the current display metrics; calling it again refreshes all three
     * statics.
     */
    public void initScreenMetrics() {
        Resources res = getApplicationContext().getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        this.setScreenWidth(displayMetrics.widthPixels);
        this.setScreenHeight(displayMetrics.heightPixels);
        this.setDensityDpi(displayMetrics.densityDpi);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
