// Stand-in for the Adjust SDK's deferred deep-link callback (never called: the stand-in gets no deep links).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri uri);
}
