/*
 * Click listener whose onClick does nothing, so taps on its view have no effect.
 */
package app.history;

import android.view.View;

public class EmptyClickListenerA implements View.OnClickListener {
    public EmptyClickListenerA(TripsHistoryHolder holder) {
    }

    @Override
    public void onClick(final View v) {
        // no op
    }
}
