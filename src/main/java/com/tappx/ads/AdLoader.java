/*
 * Wraps an asynchronous request made through AdRequestManager and reduces its separate success and
 * error listeners to one boolean callback.
 */
package com.tappx.ads;

class AdLoader{
    private final AdRequestManager requestManager;

    AdLoader(AdRequestManager requestManager) {
        this.requestManager = requestManager;
    }
    /**
     * The timeout goes unchanged to the request manager, and the callback gets only true or false,
     * never the listeners' values.
     */
    public void load(AdRequest2 request, long timeoutMillis, final ResultCallback callback) {
        requestManager.request(timeoutMillis, request, new SuccessListener<Void>() {
            @Override
            public void onSuccess(Void success) {
                callback.onResult(true);
            }
        }, new ErrorListener<Void>() {
            @Override
            public void onError(Void error) {
                callback.onResult(false);
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
