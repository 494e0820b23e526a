/*
 * Polls the driver/check/ride endpoint on a background thread with the stored access token and
 * parses the reply into a JSONObject. On the main thread it then reacts to the ride's status,
 * touching only the map and the alert. doInBackground leaves its results in fields (rideJson,
 * rawJson, status, statusCode), not in its return value, and onPostExecute reads those fields, so
 * both must run in AsyncTask order. A pending ride starts an alert once, guarded by the shared
 * MainActivity.isInTrip flag. A cancelled ride clears the map, stops the alert held by
 * MainActivity and resets that flag.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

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

import app.data.DatabaseHelper;
import app.model.AlertHelper;
import app.model.AppConstants;

public class FloatingRideTask extends AsyncTask {
    public boolean status = false;
    /**
     * Both timeouts are in milliseconds, so the connect and each socket read may each take up to
     * 100 seconds before failing.
     */
    public int connectTimeout = 100000, readTimeout = 100000;
    public HttpParams httpParams;
    /**
     * Static, so every instance shares the last parsed reply; this class never sets it back to
     * null, and onPostExecute treats any non-null value as a usable reply.
     */
    public static JSONObject rideJson;

    public Context context;
    public static InputStream responseStream;
    public static String rawJson;
    public static String statusCode;
    public AlertHelper notifier;


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns "Error" on any failure, the status code as text on success, or null after a cancel;
     * onPostExecute does not use this value and goes by the fields instead.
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
                    // The timeouts are written into the httpParams object built in the
                    // constructor, and the client created next is given that object, so it uses
                    // them.
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
                    httpClient = new DefaultHttpClient(httpParams);
                    //send the token
                    httpGet.addHeader("Cache-Control", "no-cache");
                    // The bearer token is read from BradWill.userDao on every run, so a token
                    // stored between polls is picked up by the next one.
                    httpGet.addHeader("Authorization", "Bearer "
                            + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
                    HttpResponse response = httpClient.execute(httpGet);
                    int status_code = response.getStatusLine().getStatusCode();
                    statusCode = String.valueOf(status_code);

                    // Only a 504 reply ends the run here; every other status, whether 200 or not,
                    // falls through and has its body read and parsed.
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
                    // Reads the body as ISO-8859-1 through an 8-character buffer and appends a
                    // newline after each line, so a body of {"status":true} becomes that text plus
                    // one trailing newline, which JSONObject accepts; a read failure logs
                    // "ERROR5".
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
                    // getBoolean throws JSONException when "status" is missing or not a boolean,
                    // turning the run into "Error" even though rideJson has already been assigned.
                    status = rideJson.getBoolean("status");
                } catch (JSONException jex) {
                    errorMsg = jex.getMessage();
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }
                // A cancel during the request ends here with null; AsyncTask then calls
                // onCancelled rather than onPostExecute.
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
        // A null rideJson means no run of this class has parsed a reply yet, and nothing is done.
        if (rideJson != null) {
            Log.d("GET_RQS_BCKGRD_FLOATING", rawJson);
            if (status) {
                try {
                    int rideId = rideJson.getJSONObject("rideDetails").getInt("rideID");

                    // getJSONObject and getString throw JSONException when "rideDetails" or
                    // "ride_status" is absent; the catch at the end only logs it. Each status
                    // comparison trims the value and ignores case.
                    if (!rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                .equalsIgnoreCase(AppConstants.STATUS_CANCELLED)) {
                        if (!rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                .equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                            if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_ACCEPTED)) {
                            }else if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_STARTED)){
                            }else{
                                //pending
                                if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                        .equalsIgnoreCase(AppConstants.STATUS_PENDING)) {
                                    // The first pending poll finds isInTrip false and starts the
                                    // alert. The assignment below then sets isInTrip, so later
                                    // pending polls stay quiet until a cancellation resets it.
                                    if (!MainActivity.isInTrip) {
                                        notifier.startAlert();
                                    }
                                }
                            }
                            // Set for every status that is neither cancelled nor ended, including
                            // accepted, started and any unrecognised value.
                            MainActivity.isInTrip = true;
                        } else {
                            if (rideJson.getJSONObject("rideDetails").getString("ride_status").trim()
                                    .equalsIgnoreCase(AppConstants.STATUS_ENDED)) {
                            }
                        }
                    } else {
                        // If the map or MainActivity.overlayPermissionChecker is still null, the
                        // method returns and isInTrip keeps its value.
                        if (MainActivity.map == null) {
                            return;
                        }

                        if (MainActivity.overlayPermissionChecker == null) {
                            return;
                        }

                        //Reset the map
                        try {
                            // Any exception from these steps is swallowed. If clearing the map
                            // throws, the alert is not stopped and isInTrip is not reset.
                            MainActivity.map.clear();
                            MainActivity.overlayPermissionChecker.stopAlert();
                            MainActivity.isInTrip = false;
                        }catch (Exception ex){
                            //do nothing
                        }
                    }
                } catch (JSONException jex) {
                    Log.d("ERROR_JSON", jex.getMessage());
                }
            }
        }
    }

    /**
     * The context is used only to build the AlertHelper; the fresh BasicHttpParams gets its
     * timeouts later, in doInBackground.
     */
    public FloatingRideTask(Context context){
        this.context = context;
        httpParams = new BasicHttpParams();
        notifier = new AlertHelper(this.context);
    }
}
