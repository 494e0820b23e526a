/*
 * Loads the driver's trip history in the background and hands it to TripHistoryPopulator.
 * doInBackground sends an authorized GET to driver/trips and reads the whole body, keeping the
 * parsed object in json only when its status is true. onPostExecute always logs the body and calls
 * populateTrips with json plus the container and inflater held statically by TripsHistory. No
 * progress dialog is shown, and the task's return value is never used.
 */
package app.partner.ui.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.TripsHistory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import a.b.a.q;
import app.data.DatabaseHelper;
import app.history.TripHistoryPopulator;
import app.model.AppConstants;

/**
 * Fetches the driver's trips and lists them on TripsHistory. A failed request or a false status
 * hands null to the populator, which shows the error.
 */
public class TripHistoryFetchTask extends AsyncTask {
    public q activity;
    public HttpParams httpParams;
    /**
     * Both are in milliseconds, 100 seconds each, and are copied into httpParams when the request
     * is built.
     */
    public int connectTimeout = 100000;
    public int socketTimeout = 100000;
    public String statusCode;
    public String responseBody = "";
    public static InputStream responseStream = null;
    public JSONObject json = null;

    public TripHistoryFetchTask(q activity) {
        this.activity = activity;
        httpParams = new BasicHttpParams();
    }

    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] objects) {
        if (isCancelled()) {
            return null;
        }
        try {
            HttpGet httpRequest = new HttpGet(AppConstants.BASE_URL + "driver/trips");
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            httpRequest.addHeader("Cache-Control", "no-cache");
            httpRequest.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // No status code stops the read here, unlike in the driver tasks. Even a 504 body is
            // parsed, and a body that is not JSON ends in the catch.
            statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            Log.d("CODE", statusCode);

            responseStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder holder = new StringBuilder();
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                holder.append(currentLine + "\n");
            }
            responseStream.close();
            responseBody = holder.toString();

            JSONObject answer = new JSONObject(responseBody);
            // A missing status throws into the catch. A false one leaves json null without an
            // error.
            if (answer.getBoolean("status")) {
                json = answer;
            }
        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        }
        return statusCode;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // If the request failed before the body was read, responseBody still holds its initial
        // value.
        Log.d("JSON_HISTORY", responseBody);
        // Runs on the main thread after every outcome, so the populator can update the
        // TripsHistory views directly.
        new TripHistoryPopulator(activity).populateTrips(json, TripsHistory.container, TripsHistory.layoutInflater);
    }
}
