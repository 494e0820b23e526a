/*
 * Builds the trip history list inside a LinearLayout from a JSON response. It reads the response's
 * rideHistory array and inflates one trip_entry_layout row per ride, filling the ID, destination,
 * date and status. A gray separator follows each row, and each row gets a TripEntryClickListener.
 * An empty array shows TripsHistory.noTripsLayout instead. A null response or malformed JSON shows
 * a generic error toast.
 */
package app.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.R;
import com.lorvalor.tisscabs_partner.TripsHistory;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryPopulator {

    /**
     * Set by TripEntryClickListener to the ID of the last tapped row. Static, so it is shared by
     * all populator instances.
     */
    public static String selectedTripId;
    /**
     * Holds the array from the most recent call. It stays null until a response with rideHistory
     * has been parsed.
     */
    public JSONArray rideHistory = null;
    public Activity activity;

    public TripHistoryPopulator(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void populateTrips(JSONObject tripsHistoryResponse, LinearLayout historyLayout, LayoutInflater inflater) {

        historyLayout.removeAllViews();
        // Clearing happens before this check, so even a null response leaves the list empty.
        if (tripsHistoryResponse != null) {
            historyLayout.removeAllViews();
            // Both the list and the no-trips view are hidden first. Exactly one of them is shown
            // again depending on the array length.
            historyLayout.setVisibility(View.GONE);
            TripsHistory.noTripsLayout.setVisibility(View.GONE);
            try {
                // Throws JSONException when the key is missing or is not an array. The catch below
                // then shows the error toast.
                rideHistory = tripsHistoryResponse.getJSONArray("rideHistory");
                if (rideHistory.length() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < rideHistory.length(); i++) {
                        // A null parent means the row's root layout params from the XML are not
                        // applied until addView attaches it.
                        View tripEntry = inflater.inflate(R.layout.trip_entry_layout, null);
                        TextView entryHeader = tripEntry.findViewById(R.id.tripName);
                        TextView entryDate = tripEntry.findViewById(R.id.tripDate);
                        TextView entryStatus = tripEntry.findViewById(R.id.tripStatus);
                        TextView entryId = tripEntry.findViewById(R.id.tripID);
                        entryId.setText(rideHistory.getJSONObject(i).getString("rideID"));

                        entryHeader.setText(rideHistory.getJSONObject(i).getString("destination"));

                        entryDate.setText(rideHistory.getJSONObject(i).getString("date"));
                        // Only the cancelled and ended statuses change the label, and only
                        // cancelled changes the color. Any other status keeps the label text from
                        // the layout.
                        if (rideHistory.getJSONObject(i).getString("ride_status").equalsIgnoreCase(AppConstants.STATUS_CANCELLED)) {
                            entryStatus.setText("Cancelled");
                            entryStatus.setTextColor(Color.parseColor("#ff0b3e"));
                        } else if (rideHistory.getJSONObject(i).getString("ride_status").equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                            entryStatus.setText("Finished");
                        }
                        historyLayout.addView(tripEntry);
                        View tripSeparator = new View(activity);
                        // A one-pixel-high gray view is added after every row, including the last
                        // one.
                        tripSeparator.setMinimumHeight(1);
                        tripSeparator.setBackgroundColor(Color.GRAY);
                        historyLayout.addView(tripSeparator);
                        tripEntry.setOnClickListener(new TripEntryClickListener(this));
                    }
                } else {
                    historyLayout.removeAllViews();
                    TripsHistory.noTripsLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // If the exception happens partway through, rows already added stay visible and
                // the rest are skipped.
                Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            }

            // add spacer to bottom of scroller layout
            View spacer = new View(activity);
            // The spacer is added on every non-null path, including after a JSON error or an empty
            // history.
            spacer.setMinimumHeight(220);
            historyLayout.addView(spacer);
        } else {
            // A null response keeps the list cleared and shows only a toast.
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
