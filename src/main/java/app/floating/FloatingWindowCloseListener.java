/*
 * When its view is clicked, closes the floating window and brings the main activity back. It stops
 * the FloatingWindow service and removes that window's root view from its WindowManager. It then
 * launches MainActivity in a fresh task.
 */
package app.floating;

import android.content.Intent;
import android.view.View;

import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

// Closing window listener/callback.
public class FloatingWindowCloseListener implements View.OnClickListener {
    public final FloatingWindow window;

    public FloatingWindowCloseListener(final FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(final View v) {
        window.stopSelf();
        // The service is stopped first, then its overlay view is detached, so the overlay does not
        // stay on screen after the service ends.
        FloatingWindow.getWindowManager(window).removeView(FloatingWindow.getRootView(window));

        final Intent intent = new Intent(window, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK removes any
        // existing activities in that task, so MainActivity starts from a clean back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        window.startActivity(intent);
    }
}
