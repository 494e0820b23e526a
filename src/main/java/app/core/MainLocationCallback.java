package app.core;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.lorvalor.tisscabs_partner.MainActivity;

import app.driver.RideCheckTask;
import app.model.AppConstants;

public class MainLocationCallback extends LocationCallback 
{
    public final MainActivity activity;

    public MainLocationCallback( MainActivity activity ) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult locationResult )
    {
        // Results without a last location are ignored, and the stored location stays unchanged.
        if ( locationResult.getLastLocation() == null ) return;

        // The location is stored first because the camera is centred on the stored location.
        activity.lastLocation = locationResult.getLastLocation();

        if ( MainActivity.map != null ) 
        {
            activity.moveCamera(activity.lastLocation);
            // This target is the camera position right after centering.
            LatLng latLng = MainActivity.map.getCameraPosition().target;

            String rideStatus = RideCheckTask.rideStatus;
            // A route from here to the ride's destination is drawn only when the ride status
            // matches STATUS_STARTED, ignoring case. A null status skips it.
            if ( rideStatus != null
                    && rideStatus.equalsIgnoreCase(AppConstants.STATUS_STARTED))
            {
                MainActivity.pathDecoder.drawRoute(MainActivity.geoApiContext, Double.toString(latLng.latitude) + "," + Double.toString(latLng.longitude), RideCheckTask.destinationLatLng);
            }
        }
    }
}
