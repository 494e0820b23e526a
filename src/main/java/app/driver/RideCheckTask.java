/*
 * Polls the server for the driver's current ride and updates the main screen from the answer.
 * onPreExecute clears the shared rideJson and shows a loading dialog. doInBackground sends an
 * authorized GET and parses the body into rideJson and success. onPostExecute dismisses the dialog
 * and shows, hides or fills the rider panel and buttons according to ride_status; for an ended
 * ride without "continue" it stops the location poller and floating window and opens EndTrip, and
 * for accepted or started rides it redraws the route on the map. Many of the results are kept in
 * static fields, which stay readable after the task ends and are overwritten by the next run.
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
import app.data.DatabaseHelper;
import app.dialog.LoadingDialog;
import app.model.AppConstants;

/**
 * The raw AsyncTask returns "Error", the status code, or null after cancellation; onPostExecute
 * ignores that result and relies on rideJson and success instead.
 */
public class RideCheckTask extends AsyncTask {

    public q activity;
    public HttpParams httpParams;
    /**
     * Both timeouts are in milliseconds (100000 is 100 seconds) and are applied to httpParams just
     * before the client is built.
     */
    public int connectTimeout = 100000;
    public int socketTimeout = 100000;
    /**
     * Per instance and starts false, so ride handling runs only when this run parsed "status" as
     * true.
     */
    public boolean success = false;
    /**
     * Created in the constructor, shown in onPreExecute and dismissed at the start of
     * onPostExecute, so onPreExecute must run before onPostExecute.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * The static fields from here on are shared by every instance, and each run overwrites them,
     * including responseBody, which onPostExecute parses a second time.
     */
    public static String statusCode;
    public static String responseBody;
    public static InputStream responseStream = null;
    public static JSONObject rideJson = null;
    /**
     * Set from rideDetails.rideID, turned into a string, on every successful body before
     * ride_status is even checked.
     */
    public static String rideId = null;
    /**
     * Built as "lat,long" strings from the pickup and destination coordinates, the form passed to
     * the route lookup.
     */
    public String pickupLatLng = null;
    public static String destinationLatLng = null;
    public String timeEstimate = null;
    public String pickupAddress = null;
    public String destinationAddress = null;
    /**
     * Set to "done" at the start of every onPostExecute, whether the run succeeded or not.
     */
    public static String state = null;
    public static String rideStatus = null;
    public static String finalTotal = null;
    public static String timeTaken = null;
    /**
     * Cleared by the constructor and set in onPostExecute even after a failed run, so it marks
     * completion rather than success.
     */
    public static boolean dataLoaded = false;
    /**
     * Filled only for accepted or started rides; for any other status it keeps the value from an
     * earlier run.
     */
    public static List<LatLng> routePoints = null;


    /**
     * Worker-thread stages: send the request, read the stream into responseBody, then parse
     * rideJson and success; any failure returns "Error".
     */
    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] objects) {
        String errorMessage;

        //send requests
        if (!isCancelled()) {

            //check cancel state
            if (!isCancelled()) {
                // Any status other than 504 falls through, so an error page is still read and
                // fails at the JSON parse instead.
                try {
                    //instantiate http get request
                    HttpGet httpRequest = new HttpGet(AppConstants.BASE_URL + "driver/check/ride");
                    //set timeout parameters
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

                    //set http headers
                    httpRequest.addHeader("Cache-Control", "no-cache"); //prevent any caching
                    // The stored user's access token column is fetched at request time and sent as
                    // a bearer token.
                    httpRequest.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));

                    //request for server response
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //get http response code
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    // Static, so it holds the latest run's code even after this instance is gone.
                    statusCode = String.valueOf(responseCode);

                    //check code type
                    switch (responseCode) {
                        case 200:

                            break;
                        // On 504 the connection manager is shut down and no body is read, so
                        // rideJson stays null and onPostExecute hides the panel and shows the
                        // toast.
                        case 504:
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                    }

                    Log.d("CODE", statusCode);

                    //get output
                    HttpEntity httpEntity = httpResponse.getEntity();
                    //open stream to accept content
                    responseStream = httpEntity.getContent();

                    // Java's definite-assignment rule needs a value here, because the catch of the
                    // read stage logs errorMessage.
                    errorMessage = "ERROR5";

                } catch (UnsupportedEncodingException e) {
                    errorMessage = "ERROR1";
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                } catch (ClientProtocolException e) {
                    errorMessage = "ERROR2";
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                } catch (IOException e) {
                    errorMessage = String.valueOf(e.getMessage());
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                } catch (Exception e) {
                    errorMessage = String.valueOf(e.getMessage());
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                }


                //process response if we are here
                try {
                    //instantiate a buffered reader
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                    StringBuilder holder = new StringBuilder();
                    String currentLine;

                    //read server response line by line
                    while ((currentLine = reader.readLine()) != null) {
                        // readLine strips line terminators, so "\n" is appended back after each
                        // line.
                        holder.append(currentLine + "\n");
                    }

                    //set responseBody
                    responseStream.close();
                    responseBody = holder.toString();
                } catch (Exception e) {
                    // errorMessage still holds the value preset after the request, so a read
                    // failure logs that instead of the exception text.
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                }


                //get response in json format
                try {
                    // An empty or non-JSON body throws here and returns "Error" before success is
                    // touched.
                    rideJson = new JSONObject(responseBody);

                    //get status information
                    success = rideJson.getBoolean("status");
                } catch (JSONException e) {
                    errorMessage = e.getMessage();
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                }

                // If the task is cancelled after parsing, it returns null, and AsyncTask then
                // calls onCancelled instead of onPostExecute.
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


    /**
     * Runs on the UI thread; the dialog is dismissed first, so it closes on every path before any
     * branching.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        loadingDialog.dismiss();

        // Both flags are set before any check, so they change even when the run failed.
        state = "done";
        dataLoaded = true;

        // rideJson is cleared in onPreExecute, so it is null here when this run failed before
        // parsing. success is per instance and stays false on a body without "status", so the
        // user layout is hidden.
        if (rideJson != null) {
            Log.d("GET_REQUESTS", responseBody);

            if (success) {
                //call another activity
                try {
                    //check if rider has cancelled the ride
                    rideId = Integer.toString(rideJson.getJSONObject("rideDetails").getInt("rideID"));
                    // ride_status is trimmed and compared ignoring case, so surrounding spaces or
                    // a different letter case still select the same branch.
                    if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim().equalsIgnoreCase(AppConstants.STATUS_CANCELLED)) {
                        //remove user layout from view
                        MainActivity.userLayout.setVisibility(View.GONE);
                    } else if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim().equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                        //trip has ended, check the continue parameter
                        if (!rideJson.getJSONObject("rideDetails").getBoolean("continue")) {
                            //check ride charges

                            finalTotal = rideJson.getJSONObject("rideDetails").getJSONObject("payments").getString("final_total");
                            // Both payment values are stored in static fields before EndTrip is
                            // started, so they are set by the time that activity opens. An ended
                            // ride with "continue" true skips this block and leaves the screen as
                            // it was.
                            timeTaken = rideJson.getJSONObject("rideDetails").getJSONObject("payments").getString("time_taken");

                            //stop location poller
                            if (MainActivity.locationPoller != null) {
                                // removeCallbacks is called only when the poller exists; it drops
                                // any pending run of that runnable from MainActivity.handler.
                                MainActivity.handler.removeCallbacks(MainActivity.locationPoller);
                            }
                            //stop the floating window
                            activity.stopService(new Intent(activity, FloatingWindow.class));

                            //launch ride summary
                            activity.startActivity(new Intent(activity, EndTrip.class));
                        }
                    } else {
                        //get user details
                        MainActivity.userNameView.setText(rideJson.getJSONObject("rideDetails").getString("user"));
                        MainActivity.phoneView.setText(rideJson.getJSONObject("rideDetails").getString("phone"));

                        // The panel is shown and animated for every status except cancelled and
                        // ended. A status that matches none of the three checks below keeps the
                        // previous button state.
                        final Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        MainActivity.userLayout.setVisibility(View.VISIBLE);
                        MainActivity.userLayout.startAnimation(slideUp);

                        //handle view based on the ride status
                        if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim().equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                            //show start trip button
                            MainActivity.startTripButton.setVisibility(View.VISIBLE);
                            MainActivity.endTripButton.setVisibility(View.GONE);
                            MainActivity.acceptButton.setVisibility(View.GONE);
                            MainActivity.rejectButton.setVisibility(View.GONE);
                            // Accepted: only the start-trip and call buttons are visible.
                            MainActivity.callUserButton.setVisibility(View.VISIBLE);
                        } else if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim().equalsIgnoreCase(AppConstants.STATUS_STARTED)) {
                            //show end trip button
                            MainActivity.startTripButton.setVisibility(View.GONE);
                            MainActivity.endTripButton.setVisibility(View.VISIBLE);
                            MainActivity.acceptButton.setVisibility(View.GONE);
                            MainActivity.rejectButton.setVisibility(View.GONE);
                            // Started: only the end-trip and call buttons are visible.
                            MainActivity.callUserButton.setVisibility(View.VISIBLE);
                        } else if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim().equalsIgnoreCase(AppConstants.STATUS_PENDING)) {
                            //show accept and reject buttons
                            MainActivity.startTripButton.setVisibility(View.GONE);
                            MainActivity.endTripButton.setVisibility(View.GONE);
                            MainActivity.acceptButton.setVisibility(View.GONE);
                            MainActivity.rejectButton.setVisibility(View.GONE);
                            MainActivity.callUserButton.setVisibility(View.GONE);

                            // All five buttons are hidden first and then these two are shown, so a
                            // pending ride ends with exactly accept and reject visible.
                            MainActivity.acceptButton.setVisibility(View.VISIBLE);
                            MainActivity.rejectButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // Any missing field in the panel update hides the whole panel, even if some
                    // views were already filled.
                    MainActivity.userLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                    Log.d("ERROR_JSON", e.getMessage());
                }



                //reset previous map objects -- and redraw
                MainActivity.map.clear();



                //obtain destination coordinates from server
                try {
                    // responseBody is parsed again instead of reusing rideJson; both come from the
                    // same text of this run.
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // getString throws on a missing key instead of returning null, so a body
                    // without ride_status ends in the catch below and is logged under RIDE_UPDATE.
                    rideStatus = jsonObject.getJSONObject("rideDetails").getString("ride_status").trim();
                    if (rideStatus != null) {
                        // Only accepted and started rides get a route. For any other status the
                        // map stays cleared, and the address and time fields keep their previous
                        // values.
                        if (rideStatus.equalsIgnoreCase(AppConstants.STATUS_STARTED)  || rideStatus.equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                            //show line from pick up to destination
                            pickupLatLng = jsonObject.getJSONObject("rideDetails").getString("pickup_lat") + "," + jsonObject.getJSONObject("rideDetails").getString("pickup_long");
                            destinationLatLng = jsonObject.getJSONObject("rideDetails").getString("dest_lat") + "," + jsonObject.getJSONObject("rideDetails").getString("dest_long");
                            timeEstimate = jsonObject.getJSONObject("rideDetails").getString("time_estimate");
                            pickupAddress = jsonObject.getJSONObject("rideDetails").getString("pickup");
                            destinationAddress = jsonObject.getJSONObject("rideDetails").getString("destination");


                            //draw a line from source to destination
                            routePoints = MainActivity.pathDecoder.getRoutePoints(MainActivity.geoApiContext, pickupLatLng, destinationLatLng);

                            // A null result from the path lookup leaves the map empty and logs
                            // NO_LINE.
                            if (routePoints != null) {
                                //delete previous markers from the map
                                MainActivity.map.clear();

                                try {
                                    //draw polyline
                                    DecodeRoute decoder = new DecodeRoute(activity, MainActivity.map, PolyUtil.encode(routePoints));
                                    decoder.setSourceAddress(new DecodeAddress(pickupAddress, timeEstimate));
                                    decoder.setDestinationAddress(new DecodeAddress(destinationAddress, null));
                                    decoder.start();
                                } catch (Exception e) {

                                    // A drawing failure is only logged, and "LINE" below is still
                                    // logged afterwards.
                                    Log.d("POLY_LINE", e.getMessage());
                                }


                                Log.d("POLY_LINE", "LINE");
                            } else {
                                Log.d("POLY_LINE", "NO_LINE");
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("RIDE_UPDATE", e.getMessage());
                }
            } else {
                // The body parsed but "status" was not true, so the rider panel is hidden and no
                // toast is shown.
                MainActivity.userLayout.setVisibility(View.GONE);
            }
        } else {
            // This run failed before parsing a response body.
            MainActivity.userLayout.setVisibility(View.GONE);
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The LoadingDialog title and message are static, so setting them here also changes them for
     * any other LoadingDialog that reads them later. dataLoaded stays false until a task reaches
     * onPostExecute.
     */
    public RideCheckTask(q activity) {
        this.activity = activity;
        httpParams = new BasicHttpParams();
        //create progress dialog
        this.loadingDialog = new LoadingDialog(activity);
        LoadingDialog.title = "Working...";
        LoadingDialog.message = "Retrieving requests";
        dataLoaded = false;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Cleared so that a run failing before the parse leaves it null and shows the error.
        rideJson = null;
        // Shown on the UI thread before the request starts; onPostExecute dismisses it without
        // condition.
        this.loadingDialog.show();
    }

}
