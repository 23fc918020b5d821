/*
 * Base for a REST client that turns an integer request code into a call on a Retrofit interface by
 * reflection. execute looks up the endpoint name for the code, finds the RestSchema method that
 * takes that many String arguments, invokes it, and enqueues the returned Call with a
 * RestCallback. Subclasses supply the success, forbidden, HTTP-error and failure hooks, and 4xx,
 * 5xx and 401 responses all funnel into onHttpError by default. The service, cookie jar and header
 * store are static and set by init, which must run first. Before init, the header and cookie
 * methods hit null fields and execute only logs.
 */
package rest;

import android.content.Context;
import android.os.Build;

import com.torravio.f24.TorravioLibs.net.cookies.ClearableCookieJar;
import com.torravio.f24.TorravioLibs.net.cookies.PersistentCookieJar;
import com.torravio.f24.TorravioLibs.net.cookies.cache.SetCookieCache;
import com.torravio.f24.TorravioLibs.net.cookies.persistence.SharedPrefsCookiePersistor;
import com.torravio.f24.net.RestSchema;
import com.torravio.f24.ui.app.AppConstants;

import app.core.AppHolder;
import app.util.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RestManager {

    /**
     * These three fields are shared by every RestManager instance and replaced on each init call.
     */
    private static RestSchema service;
    private static ClearableCookieJar cookieJar;
    private static HeadersStore headers;

    /**
     * Held in memory only, so the header is gone once a new HeadersStore is built, unlike
     * persistHeader.
     */
    public void setHeader(String name, String value) {
        headers.putHeader(name, value);
    }

    /**
     * Also written to SharedPreferences, so the next HeadersStore created by init loads it again.
     */
    public void persistHeader(String name, String value) {
        headers.saveHeader(name, value);
    }

    public void clearCookies() {
        // Acts on the same jar that init attached to the HTTP client.
        cookieJar.clear();
    }

    /**
     * Reached for 4xx statuses other than 401 and 403, and forwards them unchanged to onHttpError.
     */
    public void onClientError(PendingRequest request, ResponseListener l, int status, Response response) {
        onHttpError(request, l, status, response);
    }

    /**
     * Both enqueue variants send no tag, and the null params array here selects the zero-argument
     * schema method.
     */
    public void enqueue(int requestCode, ResponseListener l) {
        execute(requestCode, null, l, null);
    }

    public void enqueueWithArgs(int requestCode, ResponseListener l, String... params) {
        execute(requestCode, null, l, params);
    }

    public void execute(int requestCode, String tag, ResponseListener l, String... params) {
        Method m = null;
        Call call = null;
        String methodName = AppConstants.ApiConfig.getEndpointName(requestCode);
        // More than seven params are rejected before lookup, matching the largest arity both
        // switches handle. Nothing is enqueued and the listener is never called.
        if (params != null && params.length > 7) {
            AppUtils.logDebug("********** IllegalArgumentLength ");
            return;
        }
        // Resolve the RestSchema method by name and number of String arguments
        try {
            // For example, if the code maps to "getItem" and params is {"42"}, the lookup is
            // getItem(String); a null or empty params array looks up the method with no arguments.
            if (params == null) {
                m = service.getClass().getMethod(methodName);
            } else {
                switch (params.length) {
                    case 0:
                        m = service.getClass().getMethod(methodName);
                        break;
                    case 1:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class});
                        break;
                    case 2:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class});
                        break;
                    case 3:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class, String.class});
                        break;
                    case 4:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class, String.class, String.class});
                        break;
                    case 5:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class, String.class, String.class, String.class});
                        break;
                    case 6:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class, String.class, String.class, String.class, String.class});
                        break;
                    case 7:
                        m = service.getClass().getMethod(methodName, new Class<?>[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class});
                        break;
                    default:
                        AppUtils.logDebug("********** IllegalArgumentLength ");
                        break;
                }
            }
        } catch (SecurityException e) {
            AppUtils.logDebug("********** RestManager SecurityException [" + methodName + "] " + e.getMessage());
        } catch (NoSuchMethodException e) {
            AppUtils.logDebug("********** RestManager MethodNotFound [" + methodName + "] " + e.getMessage());
        } catch (NullPointerException e) {
            // Reached when service is still null because init has not run, or when the endpoint
            // name is null.
            AppUtils.logDebug("********** RestManager NullPointerException [" + methodName + "] " + e.getMessage());
        }
        try {
            // Arguments are passed positionally, so the order of params must match the schema
            // method's parameter order.
            if (m != null) {
                if (params == null) {
                    call = (Call) m.invoke(service);
                } else {
                    switch (params.length) {
                        case 0:
                            call = (Call) m.invoke(service);
                            break;
                        case 1:
                            call = (Call) m.invoke(service, params[0]);
                            break;
                        case 2:
                            call = (Call) m.invoke(service, params[0], params[1]);
                            break;
                        case 3:
                            call = (Call) m.invoke(service, params[0], params[1], params[2]);
                            break;
                        case 4:
                            call = (Call) m.invoke(service, params[0], params[1], params[2], params[3]);
                            break;
                        case 5:
                            call = (Call) m.invoke(service, params[0], params[1], params[2], params[3], params[4]);
                            break;
                        case 6:
                            call = (Call) m.invoke(service, params[0], params[1], params[2], params[3], params[4], params[5]);
                            break;
                        case 7:
                            call = (Call) m.invoke(service, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                            break;
                    }
                }
                // A new PendingRequest and RestCallback are built only after a successful invoke,
                // so each enqueued call carries its own tag and listener.
                PendingRequest request = new PendingRequest(requestCode, tag, l);
                Callback callback = new RestCallback(this, request);
                call.enqueue(callback);
            }
        } catch (IllegalArgumentException e) {
            AppUtils.logDebug("********** IllegalArgumentException " + e.getMessage());
        } catch (IllegalAccessException e) {
            AppUtils.logDebug("********** IllegalAccessException " + e.getMessage());
        } catch (InvocationTargetException e) {
            AppUtils.logDebug("********** InvocationTargetException " + e.getMessage());
        }
    }

    public void executeJoined(int requestCode, ArrayList<String> tags, ResponseListener l, String... params) {
        String tag = null;
        for (String s : tags) {
            if (tag == null)
                tag = s;
            else
                tag += "@@@" + s;
        }

        execute(requestCode, tag, l, params);
    }

    /**
     * Builds the persistent cookie jar and the header store from the application context. It then
     * builds an OkHttp client with a 30 second connect timeout, that jar, and the header writer as
     * an interceptor. Retrofit creates the RestSchema implementation on top of it, using Gson
     * conversion. Calling init again replaces all three static fields.
     */
    public void init(String baseUrl) {
        Context ctx = AppHolder.peekInstance().getApplicationContext();
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(ctx));
        headers = new HeadersStore(ctx);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(headers.headerWriter)
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestSchema.class);

    }

    /**
     * Receives 5xx statuses and forwards them with their status to onHttpError.
     */
    public void onServerError(PendingRequest request, ResponseListener l, int status, Response response) {
        onHttpError(request, l, status, response);
    }

    /**
     * Fills placeholders in the template and sets the result as an in-memory User-Agent header, so
     * init must already have run. Width, height and DPI are replaced only when positive, otherwise
     * the placeholder stays as literal text. For example, "App/$VN ($OS; $W x $H)" with version
     * name 1.2, SDK 30, width 1080 and height 0 becomes "App/1.2 (30; 1080 x $H)".
     */
    public void applyUserAgent(String template) {
        String userAgent = template;
        userAgent = userAgent.replace("$VN", AppHolder.packageInfo.versionName);
        userAgent = userAgent.replace("$VC", String.valueOf(AppHolder.packageInfo.versionCode));
        userAgent = userAgent.replace("$OS", String.valueOf(android.os.Build.VERSION.SDK_INT));
        userAgent = userAgent.replace("$DEVICE", android.os.Build.MANUFACTURER + '/' + android.os.Build.MODEL);
        if (AppHolder.peekInstance().getScreenWidth() > 0) userAgent = userAgent.replace("$W", String.valueOf(AppHolder.peekInstance().getScreenWidth()));
        if (AppHolder.peekInstance().getScreenHeight() > 0) userAgent = userAgent.replace("$H", String.valueOf(AppHolder.peekInstance().getScreenHeight()));
        // getISO3Language yields a three-letter code, e.g. "eng" for English.
        userAgent = userAgent.replace("$LANG", String.valueOf(Locale.getDefault().getISO3Language()));
        if (AppHolder.peekInstance().getDensityDpi() > 0) userAgent = userAgent.replace("$DPI", String.valueOf(AppHolder.peekInstance().getDensityDpi()));
        setHeader("User-Agent", userAgent);
    }

    public void onUnauthorized(PendingRequest request, ResponseListener l, Response response) {
        // Passes the fixed status 401 on to onHttpError unless a subclass overrides this method.
        onHttpError(request, l, 401, response);
    }

    /**
     * 403 responses arrive here instead of onHttpError, on a CALLBACK_RESPONSE thread.
     */
    public abstract void onForbidden(PendingRequest request, ResponseListener l, Response response);

    /**
     * Default target for client errors, server errors and 401 responses; it runs on a per-response
     * thread, not on the thread that called execute.
     */
    public abstract void onHttpError(PendingRequest request, ResponseListener l, int status, Response response);

    /**
     * Receives every 2xx response, with its status passed separately, on a CALLBACK_RESPONSE
     * thread.
     */
    public abstract void onSuccess(PendingRequest request, ResponseListener l, int status, Response response);

    /**
     * Gets transport failures and any response status outside 200–599 or the 4xx/5xx ranges, e.g.
     * a 3xx status, wrapped in a RuntimeException.
     */
    public abstract void onRequestFailure(PendingRequest request, ResponseListener l, Throwable t);

}
