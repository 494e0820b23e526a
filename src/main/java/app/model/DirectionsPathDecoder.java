/*
 * Fetches a route from the directions service and draws it on the shared MainActivity map.
 * getRoutePoints runs the request on a new thread, blocks until it finishes, and converts the
 * first route's overview polyline into map LatLng points. drawRoute clears the map and hands the
 * re-encoded path to DecodeRoute. Every failure collapses to null, and then drawRoute leaves the
 * map as it was.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsResult;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.gsanthosh91.decoderoutekey.DecodeRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Asks the directions service for the route between two "lat,lng" points and draws it.
 */
public class DirectionsPathDecoder {
    public final Context context;

    public DirectionsPathDecoder(Context context) {
        this.context = context;
    }

    /**
     * The points of the first route, or null when there is none or the request fails. Callers are
     * on the main thread, so the request runs on a worker thread that this one waits for.
     */
    public List<LatLng> getRoutePoints(GeoApiContext geoApiContext, String origin, String destination) {
        FutureTask<DirectionsResult> request = new FutureTask<DirectionsResult>(new Callable<DirectionsResult>() {
            @Override
            public DirectionsResult call() throws Exception {
                return DirectionsApi.getDirections(geoApiContext, origin, destination).await();
            }
        });
        // A new thread is started for each call. get() below blocks the caller until the request
        // returns or fails, with no time limit of its own.
        new Thread(request).start();
        try {
            // get() rethrows any failure of the request wrapped in an ExecutionException, and the
            // catch below turns it into null.
            DirectionsResult result = request.get();
            if (result.routes.length == 0) {
                return null;
            }
            List<LatLng> points = new ArrayList<>();
            // Only the first route's overview polyline is used, which is a simplified path rather
            // than every step.
            for (com.google.maps.model.LatLng point : result.routes[0].overviewPolyline.decodePath()) {
                points.add(new LatLng(point.lat, point.lng));
            }
            return points;
        } catch (Exception e) {
            Log.d("DIRECTIONS", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /** Replaces whatever MainActivity.map shows with the route between the two points. */
    public void drawRoute(GeoApiContext geoApiContext, String origin, String destination) {
        List<LatLng> points = getRoutePoints(geoApiContext, origin, destination);
        if (points != null) {
            MainActivity.map.clear();
            // The points are encoded back into a polyline string, because DecodeRoute is
            // constructed with that form.
            new DecodeRoute(context, MainActivity.map, PolyUtil.encode(points)).start();
        }
    }
}
