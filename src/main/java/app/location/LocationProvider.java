/*
 * Picks a location for subclasses to use. The host's location wins whenever it is non-null.
 * Otherwise the automatic location from HttpClientFactory is used, but only when the host enables
 * fallback.
 */
package app.location;

import android.location.Location;

import network.HttpClientFactory;

public abstract class LocationProvider {
    private Location cachedLocation = null;

    private LocationHost host;

    protected LocationProvider(LocationHost inLocationHost) {
        host = inLocationHost;
    }

    private Location fetchHostLocation() {
        return host.getLocation();
    }

    public Location getLocation() {
        Location hostLocation = fetchHostLocation();

        if(hostLocation != null) {
            return hostLocation;
        }

        // With no host location and fallback disabled, the result is null, so callers must handle
        // null.
        return host.isFallbackEnabled() ? HttpClientFactory.getAutomaticLocation() : null;
    }
}
