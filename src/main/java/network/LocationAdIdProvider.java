package network;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import logging.LogWriter;

/**
 * This class retrieves the location and the advertising id once.
 */
public class LocationAdIdProvider {

    // constants

    /**
     * Logger tag.
     */
    public static final String TAG = "h";

    // static

    /**
     * The advertising id info holder.
     */
    private static AdvertisingIdClient.Info adInfo;

    /**
     * The location client for geoloc services.
     */
    private static FusedLocationProviderClient locationClient;

    /**
     * The last known location tracked
     */
    private static Location lastLocation;

    /**
     * Constructor.
     *
     * @param context the application context.
     */
    public LocationAdIdProvider(final Context context) {
        // post to the main thread, then fetch the advertising id and set up the location client on a background thread
        HttpClientFactory.getMainHandler().post(new Runnable() {
            // The advertising id call blocks and may not run on the main thread, so the work moves
            // to a new thread.
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same monitor as getLastKnownLocation, so other callers of it on this
                            // instance wait until the ad id fetch ends.
                            synchronized (LocationAdIdProvider.this) {
                                long startTime;

                                // retrieve ad ID
                                startTime = System.currentTimeMillis();
                                try {
                                    // On failure adInfo keeps its previous value, which is null
                                    // until a fetch succeeds.
                                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                    LogWriter.getInstance().debugWithTag(TAG,"Retrieved Google Advertising id in : " + (System.currentTimeMillis() - startTime) + " ms");
                                } catch (Exception e) {
                                    LogWriter.getInstance().warning("Can not retrieve Google Advertising id due to exception: " + e.getMessage());
                                }

                                // retrieve last known location
                                // the location is fetched asynchronously and stored when available.
                                locationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());

                                // Only starts the asynchronous fetch; the value it returns here is
                                // discarded.
                                getLastKnownLocation();
                            }
                        } catch (NoClassDefFoundError e) {
                            String message = "";
                            if (e.getMessage() != null) {
                                message = e.getMessage();
                            } else {
                                message = e.toString();
                            }
                            LogWriter.getInstance().warning("Missing Google play services framework : " + message);
                        } catch (Throwable e) {
                            LogWriter.getInstance().warning("Can not initialize FusedLocationProviderClient : " + e.toString());
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Get the last known location as seen by the location services if available, else null.
     *
     * @return the last known location, if available.
     */
    public synchronized Location getLastKnownLocation() {
        // testing latency for location get
        final long startTime = System.currentTimeMillis();

        // Until the background thread has created the client, this returns lastLocation unchanged,
        // null at first.
        if (locationClient != null) {
            Task<Location> lastLocationFetchTask = locationClient.getLastLocation();

            if (null != lastLocationFetchTask) {
                lastLocationFetchTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Here this is the listener, not the provider, so this lock does not
                        // exclude getLastKnownLocation.
                        synchronized (this) {
                            // May be null when the location services have no last location.
                            lastLocation = location;

                            LogWriter.getInstance().debugWithTag(TAG,"Took " + (System.currentTimeMillis() - startTime) + "ms to fetch location " + location);
                        }
                    }
                });
            }
        }

        // Returns the result of an earlier fetch; the fetch started above updates lastLocation
        // later.
        return lastLocation;
    }
}
