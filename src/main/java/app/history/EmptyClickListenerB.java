/*
 * Click listener whose onClick does nothing, so taps on its view have no effect.
 */
package app.history;

import android.view.View;

public class EmptyClickListenerB implements View.OnClickListener {
    public EmptyClickListenerB(TripsHistoryHolder holder) {
    }

    @Override
    public void onClick(final View v) {
        // no op
    }
}
