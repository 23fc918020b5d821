/*
 * Supplies a location, and says whether a fallback source may be used when that location is null.
 */
package app.location;

import android.location.Location;

public interface LocationHost {
        Location getLocation();
        boolean isFallbackEnabled();
}
