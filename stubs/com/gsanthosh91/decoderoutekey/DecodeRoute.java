// Stand-in for the decoderoutekey library's DecodeRoute: decodes an encoded polyline and draws it with its two labelled ends on the map.
package com.gsanthosh91.decoderoutekey;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.internal.PolylineEncoding;

import java.util.ArrayList;
import java.util.List;

public class DecodeRoute {
    public final GoogleMap map;
    public final String encodedPath;
    public DecodeAddress source;
    public DecodeAddress destination;

    public DecodeRoute(Context context, GoogleMap map, String encodedPath) {
        this.map = map;
        this.encodedPath = encodedPath;
    }

    public void setSourceAddress(DecodeAddress source) {
        this.source = source;
    }

    public void setDestinationAddress(DecodeAddress destination) {
        this.destination = destination;
    }

    public void start() {
        List<LatLng> points = new ArrayList<>();
        for (com.google.maps.model.LatLng point : PolylineEncoding.decode(encodedPath)) {
            points.add(new LatLng(point.lat, point.lng));
        }
        map.addPolyline(points);
        if (source != null) {
            map.addMarker(new GoogleMap.Marker(points.get(0), source.label()));
        }
        if (destination != null) {
            map.addMarker(new GoogleMap.Marker(points.get(points.size() - 1), destination.label()));
        }
    }
}
