// Stand-in for the Maps SDK utility library's PolyUtil: hands on to google-maps-services' PolylineEncoding.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.internal.PolylineEncoding;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {
    public static String encode(List<LatLng> path) {
        List<com.google.maps.model.LatLng> points = new ArrayList<>();
        for (LatLng point : path) {
            points.add(new com.google.maps.model.LatLng(point.latitude, point.longitude));
        }
        return PolylineEncoding.encode(points);
    }
}
