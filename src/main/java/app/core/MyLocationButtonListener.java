package app.core;

import com.google.android.gms.maps.GoogleMap;
import com.lorvalor.tisscabs_partner.MainActivity;

public class MyLocationButtonListener 
    implements GoogleMap.OnMyLocationButtonClickListener 
{
    /**
     * The argument is not kept. The handler uses only the static MainActivity.map, which must be
     * non-null when clicked.
     */
    public MyLocationButtonListener(MainActivity mainActivity)
    {

    }
    /**
     * Called when the My Location button is clicked.
     * Removes old markers; returning false lets the map
     * center the camera onto the user device location.
     */
    @Override
    public boolean onMyLocationButtonClick() 
    {
        // Clear old markers from map
        MainActivity.map.clear();
        return false;
    }
}
