// Stand-in for the Tappx SDK's ad request manager (not served): there is no ad server, so every request fails.
package com.tappx.ads;

public class AdRequestManager {
    public void request(long timeoutMillis, AdRequest2 request, SuccessListener<Void> successListener, ErrorListener<Void> errorListener) {
        errorListener.onError(null);
    }
}
