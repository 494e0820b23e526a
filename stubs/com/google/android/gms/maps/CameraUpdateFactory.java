// Stand-in for Play services maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Needs no map initialization, unlike Play services, which throws before maps is initialized.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return current -> position;
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return current -> new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return current -> new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
