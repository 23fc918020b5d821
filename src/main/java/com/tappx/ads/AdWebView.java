/*
 * Hosts ad HTML in a transparent, JavaScript-enabled web view and decides which page navigations
 * may leave the app. A touch listener feeds every touch into a click detector, and the detector's
 * callback sets navigationAllowed. The web view client then uses up that flag on the next URL
 * load, so an external intent is started only after a detected user click. Before that check,
 * ad-specific URLs go to a URL handler together with webListener, which relays shown, closed and
 * left-app events to the registered listener. Resource, page, touch and URL events are also
 * reported to brand-safety tracking utilities.
 */
package com.tappx.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class AdWebView extends BaseWebView {

    /**
     * Receives every touch from the listener installed in the constructor; its callback is the
     * only place that sets navigationAllowed to true.
     */
    private final UserClickDetector gestureDetector;
    /**
     * One-shot permission for an external navigation: a detected click sets it, and
     * handleUrlLoading clears it before launching, so each click allows at most one intent.
     */
    private boolean navigationAllowed;
    private final UserClickDetector.Listener gestureListener = new UserClickDetector.Listener() {
        @Override
        public void onUserClick() {
            navigationAllowed = true;
        }
    };

    private AdViewListener listener;

    /**
     * Passed to the URL handler so that ad URLs can report events; each callback forwards to the
     * outer listener only when one is set.
     */
    private AdViewListener webListener = new AdViewListener() {

        @Override
        public void onShown() {
            if (listener != null) {
                listener.onShown();
            }
        }

        @Override
        public void onClosed() {
            if (listener != null) {
                listener.onClosed();
            }
            // Runs even when no listener is set, so a close always ends in the inherited
            // release().
            release();
        }

        @Override
        public void onLeftApp() {
            if (listener != null) {
                listener.onLeftApp();
            }
        }
    };

    public AdWebView(Context context, boolean isExpandable) {
        super(context);

        // Non-expandable ads get no scrollbars and no zoom support.
        if(!isExpandable) {
            disableScrollbars();
        }

        getSettings().setJavaScriptEnabled(true);
        applyDefaultSettings(true);
        // ARGB with alpha 0, so the web view draws no background of its own behind the ad content.
        setBackgroundColor(0x00000000);

        gestureDetector = new UserClickDetector();
        gestureDetector.setListener(gestureListener);

        setWebViewClient(new AdWebViewClient());

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the web view still scrolls and
                // handles taps as usual; this listener only observes.
                gestureDetector.onTouchEvent(event);
                int action = event.getAction();
                if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP)) {
                    // Focus is requested on both press and release, so the view holds focus
                    // whenever a tap completes.
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    void disableScrollbars() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);

        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        getSettings().setSupportZoom(false);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    void loadHtml(String html) {
        // With a null base URL, relative links in the markup have no page origin to resolve
        // against; the markup is declared as UTF-8 HTML.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Every touch is reported to the brand-safety touch tracker before normal dispatch; the
        // return value comes only from the superclass.
        com.safedk.android.analytics.brandsafety.DetectTouchUtils.viewOnTouch("com.tappx", this, me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (false) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface AdViewListener {

        void onShown();

        void onClosed();

        void onLeftApp();
    }

    private final class AdWebViewClient extends WebViewClient {

        /**
         * Created once per client, and the client is created once per AdWebView, so all URL checks
         * for a view share one handler.
         */
        private final AdUrlHandler urlHandler;

        public AdWebViewClient() {
            urlHandler = new AdUrlHandler();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager.onResourceLoaded("com.tappx", view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager.onWebViewPageFinished("com.tappx", view, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
            // Both intercept overloads return whatever the tracker returns when it is given the
            // superclass's default response, so the tracker decides the final response.
            return com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager.onWebViewResponseWithHeaders("com.tappx",
                    view,
                    webResourceRequest,
                    super.shouldInterceptRequest(view, webResourceRequest));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager.onWebViewResponse("com.tappx",
                    view,
                    url,
                    super.shouldInterceptRequest(view, url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("Tappx|SafeDK: Execution> Lcom/tappx/a/x2$d;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
            // The decision is passed to the tracker before it is returned; true tells the web view
            // not to load the URL itself.
            boolean result = handleUrlLoading(view, url);
            com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager.onOverrideUrlLoading("com.tappx",
                    view,
                    url,
                    result);
            return result;
        }

        public boolean handleUrlLoading(WebView view, String url) {
            // URLs the handler recognises are consumed here whether or not a click happened.
            if (urlHandler.handle(url, webListener)) {
                return true;
            }

            // Only open external links after a real user click
            if (navigationAllowed) {
                // Cleared before the launch attempt, so a failed launch also uses up the click.
                navigationAllowed = false;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK lets startActivity succeed even when getContext() is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    launchActivity(getContext(), intent);
                    if (listener != null) {
                        listener.onLeftApp();
                    }
                    return true;
                } catch (ActivityNotFoundException e) {
                    // When no app can open the URL, the failure is only logged and the method
                    // falls through to false, so the web view loads the URL in place.
                    DebugLog.log("No activity found to handle this URL " + url);
                }
            }
            // Without a recent click, the URL loads inside the ad's own web view.
            return false;
        }

        /**
         * A null intent is ignored; otherwise the click is reported to brand-safety tracking
         * before the activity starts, and an ActivityNotFoundException propagates to
         * handleUrlLoading.
         */
        public static void launchActivity(Context context, Intent intent){
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if(intent == null){
                return;
            }
            BrandSafetyUtils.detectAdClick(intent, "com.tappx");
            context.startActivity(intent);
        }
    }
}
