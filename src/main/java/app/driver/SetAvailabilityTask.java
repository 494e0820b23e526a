/*
 * Every run sends exactly one form field, the status string given to the constructor, with the
 * stored bearer token. doInBackground fills result and success, and onPostExecute picks one of
 * three toasts from them. Whatever the outcome, onPostExecute then starts a new DriverStatusTask
 * with false as its second argument or shows the check-internet message. A progress dialog the
 * user cannot cancel covers the whole request.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;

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

/**
 * Posts the driver's availability status and toasts the outcome. Afterwards it queues a
 * DriverStatusTask refresh whenever the network checker is connected, whatever the outcome.
 */
public class SetAvailabilityTask extends AsyncTask {
    /**
     * Static, so all instances share it and the last one to read a response holds its stream.
     */
    public static InputStream responseStream = null;

    public int connectTimeout = 100 * 1000;
    /**
     * Milliseconds: 100 seconds to connect and 100 seconds for each socket read.
     */
    public int socketTimeout = 100 * 1000;

    public String responseCode;
    public String responseBody = "";
    /**
     * Sent unchanged as the status form field.
     */
    public String status = null;
    public ProgressDialog progressDialog;
    public JSONObject result = null;
    public boolean success = false;
    public q activity;
    public HttpParams httpParams;


    public SetAvailabilityTask(q activity, String status) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        httpParams = new BasicHttpParams();
        this.status = status;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override @SuppressLint("WrongThread")
    public Object doInBackground(Object[] arg0) {

        final String TAG = "ERROR_NET";

        // If the task is already cancelled, no request is sent and null is returned.
        if (!isCancelled()) {
            if (!isCancelled()) {
                // Log label: ERROR2 until the body is being read, then ERROR5, unless a catch
                // block replaces it.
                String error = "ERROR2";
                try {
                    HttpPost request = new HttpPost(AppConstants.BASE_URL + "driver_availability");

                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

                    DefaultHttpClient client = new DefaultHttpClient(httpParams);

                    List<NameValuePair> data = new ArrayList<NameValuePair>(2);

                    data.add(new BasicNameValuePair("status", status));

                    request.addHeader("Cache-Control", "no-cache");
                    // The token is read from the user store on every run, not when the task is
                    // built.
                    request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));

                    request.setEntity(new UrlEncodedFormEntity(data));

                    HttpResponse response = client.execute(request);

                    int code = response.getStatusLine().getStatusCode();

                    responseCode = String.valueOf(code);

                    // Only a 504 stops here; other non-200 replies are still read and parsed.
                    if (code == 200) ;

                    else {
                        if (code == 504) {
                            // Returns Error with result null, which leads to the generic toast and
                            // then the status refresh.
                            client.getConnectionManager().shutdown();
                            Log.d(TAG, "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("CODE", responseCode);

                    responseStream = response.getEntity().getContent();

                    error = "ERROR5";

                    try {
                        // ISO-8859-1 decoding; each line gets \n back because readLine strips it.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

                        StringBuilder builder = new StringBuilder();

                        String line;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        responseStream.close();

                        responseBody = builder.toString();
                    } catch (Exception e) {
                        // A read failure logs ERROR5 and leaves result null.
                        Log.d(TAG, error);
                        return "Error";
                    }

                    result = new JSONObject(responseBody);

                    // A missing or non-boolean status throws JSONException after result is set, so
                    // onPostExecute shows the retry toast rather than the generic one.
                    success = result.getBoolean("status");

                    // A late cancel publishes progress value 3 and returns null with the fields
                    // already set.
                    if (isCancelled()) {
                        publishProgress(new Integer[]{3});
                        return null;
                    }

                    return responseCode;

                } catch (UnsupportedEncodingException e) {
                    // Kept ahead of IOException, its superclass, so it logs ERROR1;
                    // ClientProtocolException keeps ERROR2.
                    error = "ERROR1";
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    error = e.getMessage();
                } catch (JSONException e) {
                    error = e.getMessage();
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // String.valueOf logs a null exception message as null.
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
        // Logged before the check, so it prints the initial empty string whenever no body was
        // read.
        Log.d("DRIVER_STATYS", responseBody);
        // Parsed with status true gives Success; parsed otherwise gives the retry message; no
        // parse gives the generic error.
        if (result != null) {
            if (success) {
               Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(activity, "An Error Occured, Please Retry", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
        // Runs after every outcome, including failures; the network checker decides between the
        // refresh task and the check-internet toast.
        if (BradWill.networkChecker.isOnline()) {
            new DriverStatusTask(activity, false).execute();
        } else {
            Toast.makeText(activity, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
