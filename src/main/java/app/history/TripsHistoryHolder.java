/*
 * Holds an activity reference and a trips array that starts null.
 */
package app.history;

import android.app.Activity;

import org.json.JSONArray;

public class TripsHistoryHolder {
    public Activity activity;
    public JSONArray trips = null;

    public TripsHistoryHolder(Activity activity) {
        this.activity = activity;
    }


}
