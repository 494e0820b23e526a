/*
 * Sends the driver's accept or reject decision for the current ride to the server and updates the
 * main screen to match. The constructor prepares the loading dialog and onPreExecute shows it.
 * doInBackground then posts the ride id and reads the JSON reply into fields. onPostExecute runs
 * on the UI thread: it dismisses the dialog, switches the ride buttons and, when the ride body
 * cached by RideStatusTask says the ride is accepted or started, draws the pickup-to-destination
 * route on MainActivity.map. The two phases share results only through fields such as response and
 * success, not through the returned value.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.gsanthosh91.decoderoutekey.DecodeAddress;
import com.gsanthosh91.decoderoutekey.DecodeRoute;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import a.b.a.q;
import app.data.DatabaseHelper;
import app.dialog.LoadingDialog;
import app.model.AppConstants;

public class RideResponseTask extends AsyncTask {
    private static final String ERROR = "Error";
    /**
     * Both values are in milliseconds, so the client allows 100 seconds to connect and 100 seconds
     * between reads.
     */
    public int connectTimeout = 100000, socketTimeout = 100000;
    /**
     * 1 means accept and 2 means reject. doInBackground picks the endpoint from it and
     * onPostExecute picks the screen changes.
     */
    public int action = 0;
    public q context;
    public HttpParams params;
    /**
     * These are static, so they hold the reply of the most recent RideResponseTask run and every
     * new run overwrites them.
     */
    public static String statusCode, responseBody = "";
    /**
     * Stays null unless the body parsed as JSON, and onPostExecute uses that as its first test of
     * whether the request worked.
     */
    public JSONObject response = null;
    public boolean success = false;
    public LoadingDialog progress = null;
    /**
     * Static, so the last decoded route stays readable after the task ends.
     */
    public static List<LatLng> routePoints;
    public String pickupLatLng = null, destinationLatLng = null, timeEstimate = null,
            pickupAddress = null, destinationAddress = null;
    public JSONObject rideJson = null;

    public static InputStream responseStream;
    public HttpPost request;

    //constructor
    public RideResponseTask(q context, int action) {
        this.context = context;
        params = new BasicHttpParams();

        this.action = action;
        progress = new LoadingDialog(this.context);
        // Title and message are set through the class, so this text applies to any LoadingDialog
        // shown afterwards, not only this task's.
        LoadingDialog.title = "Working...";
        LoadingDialog.message = "Submitting";
    }

    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object... params) {
        // A null result from a cancelled task never reaches onPostExecute, because AsyncTask calls
        // onCancelled instead.
        if (isCancelled()) {
            return null;
        }
        //cancelled right after the first check
        if (isCancelled()) {
            publishProgress(3);
            return null;
        }

        try {
            HttpConnectionParams.setConnectionTimeout(this.params, connectTimeout);
            HttpConnectionParams.setSoTimeout(this.params, socketTimeout);

            HttpClient client = new DefaultHttpClient(this.params);
            //make post request to remote server

            List<NameValuePair> postData = new ArrayList<NameValuePair>(2);

            // The ride id comes from RideCheckTask or RideStatusTask. If both hold one, both are
            // added under the same "rideID" key.
            if (RideCheckTask.rideId != null) {
                postData.add(new BasicNameValuePair("rideID", RideCheckTask.rideId));
            }
            if (RideStatusTask.rideId != null) {
                postData.add(new BasicNameValuePair("rideID", RideStatusTask.rideId));
            }
            if (action == 1) {
                request = new HttpPost(AppConstants.BASE_URL + "accept_ride");
            } else if (action == 2) {
                request = new HttpPost(AppConstants.BASE_URL + "reject_ride");
                // A rejection always sends an empty reason field.
                postData.add(new BasicNameValuePair("reason", ""));
            }

            request.addHeader("Cache-Control", "no-cache");
            // The access token is read from the local user store on every request and sent as a
            // bearer token.
            request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));

            request.setEntity(new UrlEncodedFormEntity(postData));
            HttpResponse httpResponse = client.execute(request);
            statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            // Only 504 stops here. Any other non-200 status, such as 400 or 500, falls through, so
            // its body is still read and parsed, and a JSON error reply reaches onPostExecute with
            // success false.
            if (Integer.parseInt(statusCode) != 200) {
                if (Integer.parseInt(statusCode) == 504) {
                    client.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    return ERROR;
                }
            }
            Log.d("CODE_THIS", statusCode);

            // The stream is kept in a field so the next try block can read it after this one has
            // finished.
            responseStream = httpResponse.getEntity().getContent();
        } catch (UnsupportedEncodingException e) {
            Log.d("ERROR_NET", "ERROR1");
            return ERROR;
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET", "ERROR2");
            return ERROR;
        } catch (IOException e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return ERROR;
        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return ERROR;
        }

        //io read from the stream
        try {
            // The body is decoded as ISO-8859-1 and read line by line, and each line is
            // re-appended with "\n", so responseBody always ends in a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            responseStream.close();
            responseBody = builder.toString();
        } catch (Exception e) {
            Log.d("ERROR_NET", "ERROR5");
            return ERROR;
        }

        try {
            // response is assigned before "status" is read. If the body is JSON but has no boolean
            // "status", the task returns ERROR, yet response is non-null and success is false, so
            // onPostExecute shows the generic error toast from its failure branch.
            response = new JSONObject(responseBody);
            success = response.getBoolean("status");
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return ERROR;
        }

        if (isCancelled()) {
            publishProgress(3);
            return null;
        }

        // onPostExecute ignores this value and goes by response and success instead.
        return statusCode;
    }

    @Override
    public void onPostExecute(Object res) {
        super.onPostExecute(res);
        // The dialog is dismissed first, so it closes on every outcome, including errors.
        progress.dismiss();
        if (response != null) {
            // This flag is set for any parsed reply, even one whose status is false.
            MainActivity.shouldDrawRoute = true;
            Log.d("RIDE_UPDATE", responseBody);
            if (success) {
                if (action == 1) {
                    MainActivity.callUserButton.setVisibility(View.VISIBLE);
                    MainActivity.acceptButton.setVisibility(View.GONE);
                    MainActivity.rejectButton.setVisibility(View.GONE);
                    MainActivity.startTripButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, AppConstants.STATUS_ACCEPTED, Toast.LENGTH_SHORT).show();
                } else if (action == 2) {
                    Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    MainActivity.userLayout.startAnimation(slideDown);
                    MainActivity.userLayout.setVisibility(View.GONE);
                    MainActivity.callUserButton.setVisibility(View.GONE);
                    Toast.makeText(context, AppConstants.STATUS_REJECTED, Toast.LENGTH_SHORT).show();
                    MainActivity.isInTrip = false;
                    MainActivity.overlayPermissionChecker.check();
                }

                try {

                    // Without the ride check's body there is no ride to draw a route for.
                    if (RideStatusTask.rawJson != null) {
                        // The route comes from RideStatusTask's cached body, not from this reply.
                        rideJson = new JSONObject(RideStatusTask.rawJson);
                    } else {
                        return;
                    }

                    // A route is drawn only when the cached ride status equals STATUS_STARTED or
                    // STATUS_ACCEPTED, ignoring case. Any other status returns and leaves the map
                    // untouched.
                    if (rideJson.getJSONObject("rideDetails").getString("ride_status").equalsIgnoreCase(AppConstants.STATUS_STARTED)
                            || rideJson.getJSONObject("rideDetails").getString("ride_status").equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                        // The coordinates are joined as "lat,long" strings: pickup_lat "12.97" and
                        // pickup_long "77.59" give "12.97,77.59", the form getRoutePoints
                        // receives.
                        pickupLatLng = rideJson.getJSONObject("rideDetails").getString("pickup_lat") + "," + rideJson.getJSONObject("rideDetails").getString("pickup_long");
                        destinationLatLng = rideJson.getJSONObject("rideDetails").getString("dest_lat") + "," + rideJson.getJSONObject("rideDetails").getString("dest_long");
                        timeEstimate = rideJson.getJSONObject("rideDetails").getString("time_estimate");

                        pickupAddress = rideJson.getJSONObject("rideDetails").getString("pickup");
                        destinationAddress = rideJson.getJSONObject("rideDetails").getString("destination");

                        routePoints = MainActivity.pathDecoder.getRoutePoints(MainActivity.geoApiContext, pickupLatLng, destinationLatLng);
                        if (routePoints == null) {
                            // Returning here comes before the map is cleared, so whatever was
                            // drawn before stays on screen.
                            return;
                        }
                    } else {
                        return;
                    }
                    // The map is cleared only once a new route is in hand.
                    MainActivity.map.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("RIDE_UPDATE", e.getMessage());
                    return;
                }

                try {
                    // The points are re-encoded into a polyline string, which is what DecodeRoute
                    // takes.
                    DecodeRoute decodeClass = new DecodeRoute(context, MainActivity.map, PolyUtil.encode(routePoints));

                    // The time estimate is attached to the pickup address only; the destination
                    // gets null.
                    DecodeAddress sourceAdress = new DecodeAddress(pickupAddress, timeEstimate);
                    decodeClass.setSourceAddress(sourceAdress);

                    DecodeAddress destinationAddress = new DecodeAddress(this.destinationAddress, null);
                    decodeClass.setDestinationAddress(destinationAddress);
                    decodeClass.start();
                    // The camera zooms to level 15 after the route drawing has started.
                    MainActivity.map.animateCamera(CameraUpdateFactory.zoomTo(15.0F));
                } catch (Exception e) {
                    //drawing the route is skipped on failure
                }

            } else {
                // The server answered, but with status false.
                Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            }
        } else {
            // No JSON reply arrived: the request failed or timed out, returned 504, or the body
            // could not be read or parsed.
            Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on the UI thread before the background request begins.
        progress.show();
    }
}
