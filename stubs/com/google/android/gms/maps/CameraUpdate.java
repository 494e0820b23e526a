// Stand-in for Play services maps' CameraUpdate: the camera position it moves to, given the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Play services makes this an opaque final class.
 */
public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}
