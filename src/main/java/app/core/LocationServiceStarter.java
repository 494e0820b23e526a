/*
 * Repeating task that re-posts MainActivity.locationPoller on the shared MainActivity.handler
 * every three seconds. Each run, when networkChecker reports location enabled, it starts a driver
 * status check for the activity and then the location background service.
 */
package app.core;

import android.content.Intent;
import android.util.Log;

import app.driver.DriverStatusCheckTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundService;

public class LocationServiceStarter implements Runnable {

    public final MainActivity activity;

    public LocationServiceStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Schedule the next run in 3 seconds
        MainActivity.handler.postDelayed(MainActivity.locationPoller, 3000);
        // The re-post above comes before the try, so the next run stays scheduled even if the
        // status check or service start throws here.
        try {
            if(BradWill.networkChecker.isLocationEnabled()){
                // Check Status
                new DriverStatusCheckTask(activity, true).execute();

                Intent startIntent = new Intent(activity, LocationBackgroundService.class);
                activity.startService(startIntent);
            }

        }
        catch (Exception e) {
            // Exceptions are only logged; String.valueOf turns a null message into the text
            // "null".
            Log.d("EXCEPTION_GET", String.valueOf(e.getMessage()));
        }
    }
}
