/*
 * Polls driver/check/ride, the endpoint FloatingRideTask also uses, and drives MainActivity's ride
 * panel from the reply. onPreExecute clears the shared rideJson, and doInBackground fills
 * rideJson, rawJson, status and statusCode. onPostExecute then shows the rider's name and phone,
 * picks the visible trip buttons for the status, starts or stops the alert, and opens EndTrip when
 * a ride ends. A second pass over the same body plots the route for accepted or started rides,
 * once per setting of MainActivity.shouldDrawRoute.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.gsanthosh91.decoderoutekey.DecodeAddress;
import com.gsanthosh91.decoderoutekey.DecodeRoute;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.EndTrip;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;
import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

import app.data.DatabaseHelper;
import app.model.AlertHelper;
import app.model.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import a.b.a.q;

/**
 * Makes an Http Check for any requests sent to the DRIVER.
 * Responsible for most of the User Interface updates.
 */
public class RideStatusTask extends AsyncTask {
    public boolean status = false;
    /**
     * Milliseconds, so each timeout allows 100 seconds.
     */
    public int connectTimeout = 100000, readTimeout = 100000;
    public HttpParams httpParams;
    /**
     * Static and shared by every instance; onPreExecute nulls it so a failed run takes the error
     * path instead of reusing an older reply.
     */
    public static JSONObject rideJson;

    public q activity;
    public static InputStream responseStream;
    public static String rawJson;
    public static String statusCode;

    /**
     * Pickup and destination are held as "lat,long" strings, for example "6.5,3.3", the form
     * passed to the route lookup.
     */
    public String pickupCoords = null;
    public String destCoords = null;
    public String timeEstimate = null;
    public String pickupAddress = null;
    public String destinationAddress = null;

    /**
     * Static, so these values stay readable without the task instance after onPostExecute has
     * finished.
     */
    public static String rideId;
    public static String rideStatus;
    public static String finalTotal;
    public static String timeTaken;
    public static List<LatLng> routePoints;

    public AlertHelper notifier;


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Without this reset, a run that fails before parsing would leave the previous reply in
        // place, and onPostExecute would redraw the panel from it.
        rideJson = null;
    }

    /**
     * Returns "Error", the status code as text, or null after a cancel; onPostExecute ignores the
     * value and goes by rideJson and status.
     */
    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] params) {
        if (isCancelled()) {

        } else {
            if (!isCancelled()) {
                /**
                 * Checks the most recent ride of the driver.
                 */
                String errorMsg = "ERROR2";
                HttpGet httpGet;
                DefaultHttpClient httpClient;

                try {
                    httpGet = new HttpGet(AppConstants.BASE_URL.concat("driver/check/ride"));
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
                    httpClient = new DefaultHttpClient(httpParams);
                    //send the token
                    httpGet.addHeader("Cache-Control", "no-cache");
                    httpGet.addHeader("Authorization", "Bearer "
                            + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
                    HttpResponse response = httpClient.execute(httpGet);
                    int status_code = response.getStatusLine().getStatusCode();
                    statusCode = String.valueOf(status_code);

                    // Only 504 stops the run here; any other status has its body read and parsed.
                    if (status_code != 200 && status_code == 504) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    } else {
                        Log.d("CODE", statusCode);
                    }

                    HttpEntity entity = response.getEntity();
                    responseStream = entity.getContent();
                    errorMsg = "ERROR5";
                } catch (UnsupportedEncodingException ueex) {
                    errorMsg = "ERROR1";
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                } catch (ClientProtocolException pex) {
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                } catch (IOException ioex) {
                    errorMsg = String.valueOf(ioex.getMessage());
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                } catch (Exception e) {
                    errorMsg = String.valueOf(e.getMessage());
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }

                try {
                    // Reads the body as ISO-8859-1 with a newline after each line; a read failure
                    // logs "ERROR5".
                    BufferedReader reader = new BufferedReader(new InputStreamReader
                            (responseStream, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    responseStream.close();
                    rawJson = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }

                try {
                    rideJson = new JSONObject(rawJson);
                    // A missing or non-boolean "status" throws and the run returns "Error".
                    // rideJson is already set, though, so onPostExecute takes its non-null branch
                    // with status still false and hides the panel.
                    status = rideJson.getBoolean("status");
                } catch (JSONException jex) {
                    errorMsg = jex.getMessage();
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }
                // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so none of
                // the interface updates below happen.
                if (isCancelled()) {
                    publishProgress(3);
                    return null;
                }

                return statusCode;
            } else {
                publishProgress(3);
            }
        }
        return null;
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        /**post parse the result then update the driver interface.*/
        if (rideJson != null) {
            Log.d("GET_REQUESTS_BACKGROUND", rawJson);

            if (status) {
                try {
                    // Kept as text, for example rideID 17 becomes "17". A missing rideDetails
                    // object or rideID throws and falls to the catch that hides the panel.
                    rideId = Integer.toString(
                            rideJson.getJSONObject("rideDetails").getInt("rideID"));

                    // Each status check trims the value and ignores case, so surrounding spaces
                    // and letter case do not change which branch runs.
                    if (!rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                            .equalsIgnoreCase(AppConstants.STATUS_CANCELLED)) {
                        if (!rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                .equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                            //activate the nessessary views
                            MainActivity.userNameView.setText(rideJson.getJSONObject("rideDetails")
                                    .getString("user"));
                            // Name and phone are filled for every status other than cancelled and
                            // ended, before the buttons are chosen.
                            MainActivity.phoneView.setText(rideJson.getJSONObject("rideDetails").
                                    getString("phone"));

                            Animation slideUpAnimation = AnimationUtils.loadAnimation
                                    (activity, R.anim.slide_up);

                            // The panel is made visible first; the branches below only choose
                            // which of its buttons show.
                            MainActivity.userLayout.setVisibility(View.VISIBLE);
                            if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                                // Accepted: only the start-trip and call buttons are visible.
                                MainActivity.startTripButton.setVisibility(View.VISIBLE);
                                MainActivity.endTripButton.setVisibility(View.GONE);
                                MainActivity.acceptButton.setVisibility(View.GONE);
                                MainActivity.rejectButton.setVisibility(View.GONE);
                                MainActivity.callUserButton.setVisibility(View.VISIBLE);
                            }else if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_STARTED)){
                                // Started: end-trip replaces start-trip, and the call button
                                // stays.
                                MainActivity.startTripButton.setVisibility(View.GONE);
                                MainActivity.endTripButton.setVisibility(View.VISIBLE);
                                MainActivity.acceptButton.setVisibility(View.GONE);
                                MainActivity.rejectButton.setVisibility(View.GONE);
                                MainActivity.callUserButton.setVisibility(View.VISIBLE);
                            }else{
                                //pending
                                if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                        .equalsIgnoreCase(AppConstants.STATUS_PENDING)) {

                                    // Every button is hidden first, then accept and reject are
                                    // shown, so those two are the only buttons visible for a
                                    // pending ride.
                                    MainActivity.startTripButton.setVisibility(View.GONE);
                                    MainActivity.endTripButton.setVisibility(View.GONE);
                                    MainActivity.acceptButton.setVisibility(View.GONE);
                                    MainActivity.rejectButton.setVisibility(View.GONE);
                                    MainActivity.callUserButton.setVisibility(View.GONE);

                                    MainActivity.acceptButton.setVisibility(View.VISIBLE);
                                    MainActivity.rejectButton.setVisibility(View.VISIBLE);

                                    // The alert starts only on the first pending poll. isInTrip is
                                    // set just below, so later polls for the same request stay
                                    // quiet until a cancellation clears it.
                                    if (!MainActivity.isInTrip) {
                                        notifier.startAlert();
                                    }
                                }
                            }
                            // Reached for any status that is neither cancelled nor ended,
                            // including values not matched above, which leave the buttons as they
                            // were.
                            MainActivity.isInTrip = true;
                        } else {
                            if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                                // getBoolean throws if "continue" is absent. When it is true the
                                // ended ride is left as it is; when false, the trip is closed out
                                // below.
                                if (!rideJson.getJSONObject("rideDetails").getBoolean("continue")) {
                                    // Total and time taken are stored in static fields before
                                    // EndTrip is started.
                                    finalTotal = rideJson.getJSONObject("rideDetails")
                                            .getJSONObject("payments").getString("final_total");
                                    timeTaken = rideJson.getJSONObject("rideDetails")
                                            .getJSONObject("payments").getString("time_taken");

                                    MainActivity.map.clear();
                                    if (MainActivity.locationPoller != null) {
                                        // Removes any pending posts of locationPoller from
                                        // MainActivity.handler; the null check skips this when no
                                        // poller was set.
                                        MainActivity.handler.removeCallbacks(MainActivity.locationPoller);
                                    }
                                    // The floating window service is stopped before the EndTrip
                                    // screen opens.
                                    activity.stopService(new Intent(activity, FloatingWindow.class));
                                    activity.startActivity(new Intent(activity, EndTrip.class));

                                }
                            } else {
                                MainActivity.map.clear();
                                MainActivity.userLayout.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        //Reset the map
                        MainActivity.map.clear();
                        // Cancelled: the map is cleared, the alert stopped, isInTrip reset so the
                        // next pending request alerts again, and the panel hidden.
                        notifier.stopAlert();
                        MainActivity.isInTrip = false;
                        MainActivity.userLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException jex) {
                    // Any missing field in the status block hides the whole panel.
                    MainActivity.userLayout.setVisibility(View.GONE);
                    jex.printStackTrace();
                    Log.d("ERROR_JSON", jex.getMessage());
                }


                //handle the nevigation map accordingly just incase the user is on a trip.
                try {
                    // The raw text is parsed again, separately from the block above, so a
                    // JSONException there does not prevent the route step.
                    JSONObject jsonObject = new JSONObject(rawJson);
                    rideStatus = jsonObject.getJSONObject("rideDetails")
                            .getString("ride_status").trim();
                    if (rideStatus != null) {
                        // Only accepted and started rides get a route; any other status returns
                        // here.
                        if (rideStatus.equalsIgnoreCase(AppConstants.STATUS_STARTED)
                                || rideStatus.equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                            //get all the required nevigation parameters and plot route.
                            pickupCoords = jsonObject.getJSONObject("rideDetails")
                                    .getString("pickup_lat") + "," + jsonObject.getJSONObject("rideDetails")
                                    .getString("pickup_long");

                            // For example dest_lat 6.6 and dest_long 3.4 give "6.6,3.4".
                            destCoords = jsonObject.getJSONObject("rideDetails")
                                    .getString("dest_lat") + "," + jsonObject.getJSONObject("rideDetails")
                                    .getString("dest_long");

                            timeEstimate = jsonObject.getJSONObject("rideDetails").getString("time_estimate");
                            pickupAddress = jsonObject.getJSONObject("rideDetails").getString("pickup");
                            destinationAddress = jsonObject.getJSONObject("rideDetails").getString("destination");

                            // The route is plotted only while shouldDrawRoute is set. It is
                            // cleared after each plot, so one set flag gives one plot, and later
                            // polls skip this until it is set again.
                            if (!MainActivity.shouldDrawRoute) {
                                return;
                            }
                            // A null result skips drawing, but the flag below is still cleared, so
                            // no retry happens until shouldDrawRoute is set again.
                            routePoints = MainActivity.pathDecoder.getRoutePoints(MainActivity.geoApiContext,
                                    pickupCoords, destCoords);
                            if (routePoints != null) {
                                // The map is cleared only once a route is available, so the
                                // previous drawing stays when the lookup returns nothing.
                                MainActivity.map.clear();
                                DecodeRoute decodeRoute = null;
                                try {
                                    // The points are encoded back into a polyline string for
                                    // DecodeRoute; the source label carries the time estimate and
                                    // the destination label none.
                                    decodeRoute = new DecodeRoute(activity, MainActivity.map,
                                            PolyUtil.encode(routePoints));
                                    decodeRoute.setSourceAddress(new DecodeAddress(pickupAddress, timeEstimate));
                                    decodeRoute.setDestinationAddress(new DecodeAddress(destinationAddress, null));

                                    decodeRoute.start();
                                } catch (Exception e) {
                                    // Any failure while building or starting the route is only
                                    // logged.
                                    Log.d("POLY_LINE_BACK", e.getMessage());
                                }
                            }
                            MainActivity.shouldDrawRoute = false; //make sure the previous value is `reset`.
                        } else {
                            return;
                        }
                    }
                }catch (JSONException jex){
                    jex.printStackTrace();
                    Log.d("RIDE_UPDATE", jex.getMessage());
                }
            }else{
                // A reply whose status is false hides the panel.
                MainActivity.userLayout.setVisibility(View.GONE);
            }
        } else {
            // rideJson is null only when this run failed before parsing, because onPreExecute
            // cleared it.
            MainActivity.userLayout.setVisibility(View.GONE);
            //something happened, can't connect with the server.
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The activity is the context for the alert, animations and toasts, and it starts the intents
     * used when a trip ends.
     */
    public RideStatusTask(q activity){
        this.activity = activity;
        httpParams = new BasicHttpParams();
        notifier = new AlertHelper(activity);
    }
}
