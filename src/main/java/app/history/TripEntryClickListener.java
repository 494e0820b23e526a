/*
 * Handles a tap on one trip row built by TripHistoryPopulator. It reads the ride ID from the row's
 * tripID text and stores it in the populator's static field. When online, it opens TripDetails
 * with that ID as an extra and clears TripsHistory.overlayServiceEnabled. Offline, it only shows a
 * toast.
 */
package app.history;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;
import com.lorvalor.tisscabs_partner.TripDetails;
import com.lorvalor.tisscabs_partner.TripsHistory;

// Opens the trip details for a tapped trip history entry.
public class TripEntryClickListener implements View.OnClickListener {
    public final TripHistoryPopulator adapter;

    public TripEntryClickListener(TripHistoryPopulator adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The ID is taken from the view text set during population, so it matches the row tapped.
        // It is stored even when the device is offline.
        TripHistoryPopulator.selectedTripId = ((TextView) v.findViewById(R.id.tripID)).getText().toString();

        if (BradWill.networkChecker.isOnline()) {
            Intent i = new Intent(adapter.activity, TripDetails.class);
            i.putExtra(AppConstants.EXTRA_RIDE_ID, TripHistoryPopulator.selectedTripId);
            // This flag is cleared just before the details activity starts.
            TripsHistory.overlayServiceEnabled = false;
            adapter.activity.startActivity(i);
        } else {
            Toast.makeText(adapter.activity, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
