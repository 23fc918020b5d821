/*
 * Defines the ad view contract, with a factory that tries a WebAdView first and falls back to
 * FallbackAdView if building the web view throws.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public interface AdView2{
    abstract static class AdViewFactory {
        public static AdView2 create(Context context) {
            // Catching Throwable covers Errors as well as exceptions, so any failure while
            // building the web view is logged and then replaced by the fallback.
            try {
                return new WebAdView(context);
            } catch (Throwable throwable) {
                Logger2.log(AesCipher.decrypt("krJOYpdJwB0z9kroej+tvgvunIIlLf/GdGehIr+r2OSbd/1jAuDbW6Z7w8Rb+zP0p97z+Ss5rCSYnT4eKWDNHxv5azbxwwxG3XGQe+SC2+3s6Z9kUQ084l1qIWDEae3FGWLeg8k8luby4GoV6Q0RRg"));
                return new FallbackAdView();
            }
        }
    }

    void loadContent(String htmlContent, int width, int height);

    void bindListener(AdListener2 listener, Runnable origBridgeInterface);

    View getView();

    void destroy();

    void loadAd();
}
