// Stand-in for Play services' LocationResult.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds a single location, unlike Play services, which keeps a list of them.
 */
public class LocationResult {
    public final Location lastLocation;

    public LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
