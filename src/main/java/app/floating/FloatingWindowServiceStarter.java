/*
 * Runs a periodic background check while the floating window exists. Each run first schedules
 * MainActivity.pendingRunnable on MainActivity's background handler 30 seconds later. Then, when
 * online and MainActivity.shouldShowFloatingWindow is false, it starts a driver status task and
 * the floating location service. Any exception in that part is logged and ignored, so it does not
 * reach the handler's thread.
 */
package app.floating;

import android.content.Intent;
import android.util.Log;

import app.driver.FloatingDriverStatusTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundServiceFloating;

public class FloatingWindowServiceStarter implements Runnable {
    public final FloatingWindow window;

    public FloatingWindowServiceStarter(final FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        // The rescheduling comes before the try block, so it happens even when the status check
        // throws. 30 * 1000 is milliseconds, which is 30 seconds.
        MainActivity.backgroundHandler.postDelayed(MainActivity.pendingRunnable, 30 * 1000);
        try {
            if (BradWill.networkChecker.isOnline() && !MainActivity.shouldShowFloatingWindow) {
                // The application context is passed, not the service itself. The true flag is
                // passed on to FloatingDriverStatusTask as is.
                new FloatingDriverStatusTask(window.getApplicationContext(), true).execute();
                Intent intent = new Intent(window.getApplicationContext(), LocationBackgroundServiceFloating.class);
                window.startService(intent);
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call from failing when the exception has a null
            // message.
            Log.d("EXCEPTION_GET", String.valueOf(e.getMessage()));
        }
    }
}
