/*
 * Keeps process-wide state for networking and ad tracking: init runs once per process, stores the
 * application context, picks an advertising provider object and records device type flags. The
 * provider is reached only by reflection, so getAdvertisingId, getAutomaticLocation and
 * getLimitAdTracking work with any object that declares the matching methods, and each returns
 * null or false when no provider is set or the call fails. Two lazily built OkHttp clients share
 * the same timeouts and a network interceptor that rewrites the User-Agent header, and only one of
 * them stores cookies.
 */
package network;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.LogWriter;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import pixel.PixelManager;
import pixel.PixelTracker;
import pixel.WebViewCookieJar;

/**
 * helper class for tracking, http clients and device information
 */
public abstract class HttpClientFactory {

    // constants
    public static final String TAG = "q";

    /**
     * The application context.
     */
    private static Context appContext;

    /**
     * The object that can provide adId and location information.
     */
    private static Object advertisingClient;

    /**
     * Set by initAdServices; it stays false if the availability check throws, which selects the
     * fallback provider.
     */
    private static boolean playServicesAvailable = false;

    /**
     * OkHttpClient objects to be re-used. (needed for cookie handling)
     */
    private static OkHttpClient httpClient;
    /**
     * Same settings as httpClient but with no cookie jar, so requests through it neither send nor
     * store cookies.
     */
    private static OkHttpClient httpClientNoCookies;
    /**
     * Separate locks let the two clients be built at the same time; each lock guards only its own
     * lazy creation.
     */
    private static Object httpClientLock = new Object();
    private static Object httpClientNoCookiesLock = new Object();
    /**
     * Created on first use by getMainHandler.
     */
    private static Handler mainHandler;

    /**
     * Set before any other work in init, so a later call returns at once even if the first call is
     * still running or has failed.
     */
    public static boolean initialized;

    /**
     * Flag indicating whether device is AmazonFireTV
     */
    private static boolean amazonFireTv;

    /**
     * Replaces the ERRORCODE macro in each url with errorCode and hands the result to
     * pixelTracker, so errorCode 402 fills it with "402"; a null tracker skips everything, and a
     * non-string list element throws ClassCastException.
     */
    public static void fireTrackingUrls(List urls, int errorCode, PixelTracker pixelTracker) {
        if (null != pixelTracker) {
            Map<String, String> urlParameters = new HashMap<String, String>();
            urlParameters.put("ERRORCODE", String.valueOf(errorCode));
            for (String url : (List<String>) urls) {
                pixelTracker.track(UrlMacros.replaceMacros(url, urlParameters), true);
            }
        }
    }

    /**
     * @return the advertisingId or null if unavailable
     */
    public synchronized static String getAdvertisingId(Context context) {
        String adId = null;

        if (null != advertisingClient) {
            try {
                // Found by name on the provider's own class, since its type is only known at run
                // time; getDeclaredMethod does not see inherited methods.
                Method getAdIdMethod = advertisingClient.getClass().getDeclaredMethod("getAdvertisingID", new Class[]{Context.class});

                adId = (String) getAdIdMethod.invoke(advertisingClient, new Object[]{context});
                if ("00000000-0000-0000-0000-000000000000".equalsIgnoreCase(adId)) {
                    //ignore if the ad id is 00000000-0000-0000-0000-000000000000
                    adId = null;
                }
            } catch (Exception e) {
                // Any failure, such as a missing method or an exception from the provider, leaves
                // adId null and is only logged at debug level.
                LogWriter.getInstance().debugWithTag(TAG, "Can not retrieve advertising ID due to Exception: " + e);
            }
        }

        return adId;
    }

    /**
     * @return the location or null if unavailable
     */
    public synchronized static Location getAutomaticLocation() {
        Location currentLocation = null;

        if (null != advertisingClient) {
            try {
                // The provider must declare a no-argument getPlatformLocation that returns a
                // Location, or the result stays null.
                Method getLocationMethod = advertisingClient.getClass().getDeclaredMethod("getPlatformLocation", new Class[]{});
                currentLocation = (Location) getLocationMethod.invoke(advertisingClient);
            } catch (Exception e) {
                LogWriter.getInstance().debugWithTag(TAG, "Can not retrieve automatic location due to Exception: " + e);
            }
        }

        return currentLocation;
    }

    /**
     * @return whether ad tracking is limited, or false if this could not be determined.
     */
    public synchronized static boolean getLimitAdTracking(Context context) {
        boolean limitAdTracking = false;

        if (null != advertisingClient) {
            try {
                Method isLimitedMethod = advertisingClient.getClass().getDeclaredMethod("isLimitAdTrackingEnabled", new Class[]{Context.class});

                // The Boolean is unboxed, so a null return throws inside the try and the false
                // default is kept.
                limitAdTracking = ((Boolean) isLimitedMethod.invoke(advertisingClient, new Object[]{context}));
            } catch (Exception e) {
                LogWriter.getInstance().debugWithTag(TAG, "Can not retrieve limited ad tracking flag due to Exception: " + e);
            }
        }

        return limitAdTracking;
    }

    /**
     * @return the app context.
     */
    public static Context getAppContext() {
        // Null until init has run with a non-null context.
        return appContext;
    }

    public static Handler getMainHandler() {
        if (null == mainHandler) {
            // Bound to the main looper whatever thread calls this, so posted work runs on the UI
            // thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static OkHttpClient getHttpClient() {
        synchronized (httpClientLock) {
            if (null == httpClient) {
                // Built once under httpClientLock and shared by all callers, so the cookie jar and
                // the connection pool are reused.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(10, TimeUnit.SECONDS); // defaultTimeout: 10 seconds
                builder.writeTimeout(10, TimeUnit.SECONDS); // defaultTimeout: 10 seconds
                builder.readTimeout(30, TimeUnit.SECONDS); // defaultTimeout: 30 seconds
                builder.cookieJar(WebViewCookieJar.getInstance());
                // A network interceptor runs for each request that goes on the wire, redirects
                // included, so every hop carries the same User-Agent.
                builder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // removeAll followed by one add leaves exactly one User-Agent header, and
                        // addUnsafeNonAscii accepts a system agent with non-ASCII characters that
                        // add would reject.
                        Headers headers = chain.request().headers().newBuilder()
                                .removeAll("User-Agent")
                                .addUnsafeNonAscii("User-Agent", getUserAgent())
                                .build();

                        return chain.proceed(chain.request().newBuilder()
                                .headers(headers)
                                .build());
                    }
                });

                httpClient = builder.build();
            }

            return httpClient;
        }
    }

    public static OkHttpClient getHttpClientNoCookies() {
        synchronized (httpClientNoCookiesLock) {
            if (null == httpClientNoCookies) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(10, TimeUnit.SECONDS); // defaultTimeout: 10 seconds
                builder.writeTimeout(10, TimeUnit.SECONDS); // defaultTimeout: 10 seconds
                builder.readTimeout(30, TimeUnit.SECONDS); // defaultTimeout: 30 seconds
                builder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Headers headers = chain.request().headers().newBuilder()
                                .removeAll("User-Agent")
                                .addUnsafeNonAscii("User-Agent", getUserAgent())
                                .build();

                        return chain.proceed(chain.request().newBuilder()
                                .headers(headers)
                                .build());
                    }
                });

                httpClientNoCookies = builder.build();
            }

            return httpClientNoCookies;
        }
    }

    public static String getUserAgent() {
        // Reads the platform's default agent from the http.agent system property, with a fixed
        // fallback when it is unset.
        String ua = System.getProperty("http.agent");
        return ua == null ? "unkown user agent" : ua;
    }

    /**
     * Synchronized like the reflective getters, so a getter that runs while the provider is being
     * chosen waits until the choice is made.
     */
    private static synchronized void initAdServices(Context context) {
        storeAppContext(context);

        // select the Ad Services client provider base on google services
        try {
            // Catching Throwable keeps a missing Play services library from crashing init.
            playServicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        } catch (Throwable e) {
            // don't care
        }

        // instantiate adservice provider
        if (playServicesAvailable) {
            // With Play services available, the provider is a LocationAdIdProvider, which fetches
            // its data on a background thread.
            advertisingClient = (new LocationAdIdProvider(context));
        } else {
            String className = "com.equativ.support.huawei.SCSHuaweiServicesApiProxy";

            try {
                // Otherwise a fallback provider is loaded by class name and built through a
                // Context constructor; if it is absent or fails, advertisingClient is left
                // unchanged and the getters keep returning null or false.
                Class<?> localloggerCls = Class.forName(className);
                Constructor<?> localloggerConstructor;
                localloggerConstructor = localloggerCls.getConstructor(Context.class);
                advertisingClient = localloggerConstructor.newInstance(context);
            } catch (Throwable e) {
            }
        }
    }

    public static void init(Context context) {
        if (initialized) return;
        initialized = true;

        initAdServices(context);

        // Creates the PixelManager singleton up front with the application context.
        PixelManager.getInstance(context.getApplicationContext());

        // Check device type
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Television comes from the UI mode, while Fire TV is detected separately through a system
        // feature.
        television = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        amazonFireTv = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    private static boolean television;

    /**
     * Check whether device runs with UI profile for TV.
     *
     * @return Returns true if device runs with UI profile for TV, otherwise false
     */
    public static boolean isTelevision() {
        return television;
    }

    public static boolean isMainThread() {
        // A null looper means a thread without a looper, which is never the main thread.
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        return true;
    }

    /**
     * Puts the keys in sorted order so a JSONObject that keeps insertion order, as Android's does,
     * writes them sorted, for example {b=2, a=1} gives {"a":1,"b":2}; keys must be non-null
     * strings, and a null value drops its key.
     */
    public static JSONObject toSortedJson(Map map) throws JSONException {
        ArrayList<String> sortedKeys = new ArrayList<String>(map.keySet());
        Collections.sort(sortedKeys);
        // Can't sort it, so provide them in sorted Order!
        JSONObject jMap = new JSONObject();
        for (String key : sortedKeys) {
            jMap.put(key, map.get(key));
        }
        return jMap;
    }

    private static void storeAppContext(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity is not
        // retained; a null context is ignored.
        if (null != context) {
            appContext = context.getApplicationContext();
        }
    }
}
