/*
 * Polling step run on Dashboard.handler: each run schedules dashboard.pendingRunnable again 3000
 * ms later and, when the network is online, starts a DriverStatusCheckTask and the
 * LocationBackgroundService.
 */
package app.ui.listeners;

import android.content.Intent;
import android.util.Log;

import app.driver.DriverStatusCheckTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Dashboard;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundService;

public class LocationPollRunnable implements Runnable {
    public final Dashboard dashboard;

    public LocationPollRunnable(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void run() {
        //start again after specified time
        Dashboard.handler.postDelayed(dashboard.pendingRunnable, 3000);

        try {
            if (BradWill.networkChecker.isOnline()) {
                //check status of the driver
                new DriverStatusCheckTask(dashboard, true).execute();
                Intent locationServiceIntent = new Intent(dashboard, LocationBackgroundService.class);
                dashboard.startService(locationServiceIntent);
            }
        } catch (Exception e) {
            // String.valueOf keeps a null message from throwing inside the log call.
            Log.d("EXCEPTION_GET", String.valueOf(e.getMessage()));
        }
    }
}
