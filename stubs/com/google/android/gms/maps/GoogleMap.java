// Stand-in for Play services maps' GoogleMap (a renderer): draws no tiles, keeps what the app sets on it (camera, style, route and labels).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public static class UiSettings {
        public boolean myLocationButtonEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }
    }

    /** A text label drawn at a point, such as an end of a route. */
    public static class Marker {
        public final LatLng position;
        public final String title;

        public Marker(LatLng position, String title) {
            this.position = position;
            this.title = title;
        }
    }

    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public final UiSettings uiSettings = new UiSettings();
    public final List<List<LatLng>> polylines = new ArrayList<>();
    public final List<Marker> markers = new ArrayList<>();
    public MapStyleOptions style;
    public boolean myLocationEnabled;
    public OnCameraIdleListener cameraIdleListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;

    public void clear() {
        polylines.clear();
        markers.clear();
    }

    /**
     * Applies the update at once and calls the idle listener synchronously, while the real map
     * animates and reports idle later.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addPolyline(List<LatLng> points) {
        polylines.add(points);
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    /**
     * Always returns true, while the real map returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    /**
     * There is no permission check here; the real map throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }
}
