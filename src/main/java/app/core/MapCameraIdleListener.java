/*
 * Map camera-idle callback whose only effect is a debug log line tagged GEO_ERROR each time the
 * camera stops moving.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.lorvalor.tisscabs_partner.MainActivity;

public class MapCameraIdleListener 
    implements GoogleMap.OnCameraIdleListener 
{
    public MapCameraIdleListener(MainActivity mainActivity)
    {

    }

    @Override
    public void onCameraIdle() 
    {
        Log.d("GEO_ERROR", "LISTENER");
    }
}
