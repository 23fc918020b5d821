package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Common base for the ad implementations of the wrapped sdk
 */
public abstract class k_2 implements f_2 {
    /**
     * The loader must be assigned before the loading methods run, or they throw
     * NullPointerException.
     */
    protected c5.c_2 a;
    protected b5.a_2 c;
    protected d_2 d;
    /**
     * Loaded ads keyed by placement id; a ConcurrentHashMap rejects a null key, so a null
     * placement id throws on lookup.
     */
    protected Map b = new ConcurrentHashMap();

    /**
     * Create an Api
     * @param handler Handler for errors and exceptions
     */
    public k_2(d_2 handler) {
        d = handler;
    }

    /**
     * Delegates to the wrapped loader
     * @param context Context
     * @param placementId Placement id
     * @param options Options of the request
     * @param callback Callback implementation
     */
    @Override
    public void a(Context context, String placementId, b5.d_2 options, c5.b_2 callback) {
        a.a(context, placementId, options, callback);
    }

    /**
     * Delegates to the wrapped loader
     * @param context Context
     * @param tagForChildUnderAge Flag for users under age
     * @param callback Callback implementation
     */
    @Override
    public void b(Context context, boolean tagForChildUnderAge, c5.b_2 callback) {
        a.b(context, tagForChildUnderAge, callback);
    }

    /**
     * Show the requested ad
     * @param context Activity context
     * @param adUnit Ad unit id
     * @param placementId Placement id of the ad to show
     */
    @Override
    public void e(final Activity context, String adUnit, String placementId) {
        //Get the loaded ad for the placement id
        b5.a_2 loadedAd = (b5.a_2) b.get(placementId);
        // A missing ad is reported through the handler as NO_AD_ERROR, not thrown.
        if (loadedAd == null) {
            d.handleError(b_2.f(placementId, adUnit, "Could not find ad for placement '" + placementId + "'."));
        } else {
            // The ad stays in the map after showing, so the same placement can be shown again.
            c = loadedAd;
            l_2.a(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, so a later e call made before this
                    // runs decides which ad shows.
                    k_2.this.c.show(context);
                }
            });
        }
    }
}
