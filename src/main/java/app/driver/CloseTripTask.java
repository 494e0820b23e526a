/*
 * Closes the current ride on the server in the background and, when the server confirms, sends the
 * driver back to the main screen. onPreExecute shows a blocking progress dialog. doInBackground
 * posts the ride id with the stored bearer token and parses the JSON reply into the result and
 * success fields. onPostExecute decides from those fields, not from its argument. The ride id
 * comes from the static rideId fields of RideCheckTask and RideStatusTask: when both are set, both
 * are sent under the same rideID key, and when neither is set the form is empty.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.EndTrip;
import com.lorvalor.tisscabs_partner.MainActivity;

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
import app.model.AppConstants;
import app.util.IntentHelper;

public class CloseTripTask extends AsyncTask {
    /**
     * Static, so every instance of this class shares it, and it holds the stream of whichever task
     * read a response last.
     */
    public static InputStream responseStream = null;

    /**
     * Milliseconds for the HTTP client: 100 * 1000 gives 100 seconds to connect and another 100
     * seconds for each socket read.
     */
    public int connectTimeout = 100 * 1000;
    public int socketTimeout = 100 * 1000;

    public String responseCode;
    public String responseBody = "";
    public ProgressDialog progressDialog;
    public JSONObject result = null;
    public boolean success = false;
    public q activity;
    public HttpParams httpParams;


    public CloseTripTask(q activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        httpParams = new BasicHttpParams();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        // The back button cannot dismiss the dialog; onPostExecute is the only place that does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override @SuppressLint("WrongThread")
    public Object doInBackground(Object[] arg0) {

        final String TAG = "ERROR_NET";

        // If the task is already cancelled, no request is sent and null is returned.
        if (!isCancelled()) {
            if (!isCancelled()) {
                // Label for the log line at the end: ERROR2 until the body is being read, then
                // ERROR5; some catch blocks below replace it.
                String error = "ERROR2";
                try {
                    HttpPost request = new HttpPost(AppConstants.BASE_URL + "driver/close_trip");

                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

                    DefaultHttpClient client = new DefaultHttpClient(httpParams);

                    List<NameValuePair> data = new ArrayList<NameValuePair>(2);

                    if (RideCheckTask.rideId != null) {
                        data.add(new BasicNameValuePair("rideID", RideCheckTask.rideId));
                    }

                    if (RideStatusTask.rideId != null) {
                        data.add(new BasicNameValuePair("rideID", RideStatusTask.rideId));
                    }

                    request.addHeader("Cache-Control", "no-cache");
                    request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));


                    request.setEntity(new UrlEncodedFormEntity(data));

                    HttpResponse response = client.execute(request);

                    int code = response.getStatusLine().getStatusCode();

                    responseCode = String.valueOf(code);

                    // Only a 504 ends the request early; 200 and every other status fall through
                    // and have their body read and parsed as JSON.
                    if (code == 200) ;

                    else {
                        if (code == 504) {
                            // Releases the client's connections before returning Error, so result
                            // stays null and onPostExecute shows the generic error toast.
                            client.getConnectionManager().shutdown();
                            Log.d(TAG, "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("CODE", responseCode);

                    responseStream = response.getEntity().getContent();

                    error = "ERROR5";

                    try {
                        // The body is decoded as ISO-8859-1 through an 8-character buffer;
                        // readLine strips line endings, so each line gets \n back, e.g. a two-line
                        // body "a", "b" becomes "a\nb\n".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

                        StringBuilder builder = new StringBuilder();

                        String line;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        responseStream.close();

                        responseBody = builder.toString();
                    } catch (Exception e) {
                        // Any read failure logs ERROR5 and returns with result still null.
                        Log.d(TAG, error);
                        return "Error";
                    }

                    result = new JSONObject(responseBody);

                    // getBoolean throws JSONException when status is missing or not readable as a
                    // boolean; result is already set by then, so onPostExecute sees a parsed reply
                    // with success false and does nothing.
                    success = result.getBoolean("status");

                    // A cancel that arrives during the request leaves result and success set, but
                    // the task publishes progress value 3 and returns null.
                    if (isCancelled()) {
                        publishProgress(new Integer[]{3});
                        return null;
                    }

                    return responseCode;

                } catch (UnsupportedEncodingException e) {
                    // Caught ahead of IOException, its superclass, so it keeps its own label;
                    // ClientProtocolException, also an IOException, keeps ERROR2 because only
                    // execute throws it, before the label changes.
                    error = "ERROR1";
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    error = e.getMessage();
                } catch (JSONException e) {
                    error = e.getMessage();
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // String.valueOf covers an exception whose message is null, which is logged as the
                // text null.
                Log.d(TAG, String.valueOf(error));
                return "Error";
            } else
                publishProgress(new Integer[]{3});
        }
        return null;
    }

    @Override
    public void onPostExecute(Object res) {
        super.onPostExecute(res);
        progressDialog.dismiss();
        // Three outcomes: parsed with status true clears EndTrip.isActive and opens MainActivity;
        // parsed with status false shows nothing; not parsed shows the generic toast.
        if (result != null) {
            Log.d("CLOSE_TRIP", responseBody);
            if (success) {

                EndTrip.isActive = false;

                IntentHelper.navigate(activity, MainActivity.class);
            }
            } else {
            // Reached only when no JSON was parsed: a 504, a network or read failure, or a body
            // that is not a JSON object.
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
