/*
 * Fetches one ride's details by posting its id to driver/get_ride with the stored bearer token,
 * showing a non-cancelable "Working..." dialog while it runs. The background step leaves the
 * parsed reply in rideJson and the success flag in status. onPostExecute dismisses the dialog and
 * writes pickup, destination and final total into the static text views of TripDetails. When the
 * reply is missing or reports failure, it shows a toast instead. The activity given to the
 * constructor backs both the dialog and the toasts.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.TripDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.DatabaseHelper;
import app.model.AppConstants;

import a.b.a.q;

public class RideDetailsTask extends AsyncTask {
    public q activity;
    public boolean status = false;
    public int connectTimeout = 100000, readTimeout = 100000;
    public String rideId;
    public static InputStream responseStream;
    /**
     * These fields belong to the instance, unlike the static reply fields of the polling tasks, so
     * each fetch starts with rideJson null and an empty raw body.
     */
    public String rawJson = "";
    public JSONObject rideJson = null;
    public String statusCode;
    public ProgressDialog progressDialog;
    public HttpParams httpParams;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] params) {
        if (isCancelled()) {

        } else {
            if (!isCancelled()) {
                /**
                 * Fetches the details of the given ride.
                 */
                String errorMsg = "ERROR2";
                HttpPost httpPost;
                DefaultHttpClient httpClient;

                try {
                    httpPost = new HttpPost(AppConstants.BASE_URL
                            .concat("driver/get_ride"));
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
                    httpClient = new DefaultHttpClient(httpParams);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The form carries one field, for example rideID=42 for a task built with
                    // "42". The UrlEncodedFormEntity constructor below is what can throw
                    // UnsupportedEncodingException.
                    nameValuePairs.add(new BasicNameValuePair("rideID", rideId));

                    //send the token
                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization", "Bearer "
                            + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    int status_code = response.getStatusLine().getStatusCode();
                    this.statusCode = String.valueOf(status_code);

                    // Only a 504 reply ends the run here; any other status goes on to have its
                    // body read.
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
                    // The body is read as ISO-8859-1, line by line, with a newline after each
                    // line. A read failure logs "ERROR5", the value errorMsg holds once a response
                    // entity was obtained.
                    BufferedReader reader = new BufferedReader(new InputStreamReader
                            (responseStream, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    responseStream.close();
                    this.rawJson = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }

                try {
                    rideJson = new JSONObject(this.rawJson);
                    // A body without a boolean "status" throws here, leaving rideJson set but
                    // status false, which onPostExecute reports with the retry toast.
                    status = rideJson.getBoolean("status");
                } catch (JSONException jex) {
                    errorMsg = jex.getMessage();
                    Log.d("ERROR_NET", errorMsg);
                    return "Error";
                }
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

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Dismissed before any branch, so the dialog closes on every outcome, including a failed
        // request.
        progressDialog.dismiss();
        /**post parse the result then update the driver interface.*/
        if (rideJson != null) {
            Log.d("JSON_HISTORY", rawJson);
            Log.d("JSON_HISTORY", rideId);
            if (status) {
                try {
                    // Needs rideDetails with pickup, destination and payments.final_total. A
                    // missing key throws JSONException, which is only logged; views set before the
                    // failure keep their new text and the rest stay unchanged.
                    TripDetails.pickupText.setText( rideJson.getJSONObject("rideDetails")
                            .getString("pickup") );
                    TripDetails.destinationText.setText( rideJson.getJSONObject("rideDetails")
                            .getString("destination") );
                    TripDetails.amountText.setText(rideJson.getJSONObject("rideDetails")
                            .getJSONObject("payments").getString("final_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("JSON_HISTORY_ERROR", e.getMessage());
                }
            }else{
                // Reached when the server answered with parseable JSON whose status is false; a
                // null rideJson gets the generic error toast instead.
                Toast.makeText(activity, "An Error Occured, Please Retry", Toast.LENGTH_SHORT).show();
            }
        } else {
            //something happened, can't connect with the server.
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the ride id sent in the form and builds the dialog from the given activity; the id is
     * sent as given, after form encoding.
     */
    public RideDetailsTask(q activity, String rideID){
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        httpParams = new BasicHttpParams();
        this.rideId = rideID;
    }
}
