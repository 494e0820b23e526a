/*
 * Fetches the driver's remittance statement from the server on a background thread and renders it
 * into the static views of the Remittance screen. onPreExecute shows the progress layout.
 * doInBackground sends an authorized GET with limit=10, reads the whole body into responseBody,
 * and parses it into json and success. onPostExecute runs back on the UI thread, hides the
 * progress layout, and then either inflates one row per statement entry and shows the pending
 * amount, or shows a generic error toast. The fields that doInBackground fills are read by
 * onPostExecute of the same instance, and an AsyncTask can execute only once.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;
import com.lorvalor.tisscabs_partner.Remittance;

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

import a.b.a.q;
import app.data.DatabaseHelper;
import app.history.EmptyClickListenerA;
import app.history.TripsHistoryHolder;
import app.model.AppConstants;

/**
 * The raw AsyncTask returns "Error", the status code string, or null after cancellation, but
 * onPostExecute chooses its outcome from the json and success fields rather than from that result.
 */
public class RemittanceReportTask extends AsyncTask {

    public q activity;
    public HttpParams httpParams;
    /**
     * Both timeouts are in milliseconds (100000 is 100 seconds) and are written into httpParams on
     * each doInBackground call, before the client is built.
     */
    public int connectTimeout = 100000;
    public int socketTimeout = 100000;
    /**
     * Set from the boolean "status" in the body; it stays false when parsing fails, and
     * onPostExecute then ends with the error toast.
     */
    public boolean success = false;
    public String statusCode;
    /**
     * Starts empty, so the log call in onPostExecute gets a non-null value even when the request
     * failed before any body was read.
     */
    public String responseBody = "";
    /**
     * Static, so it is shared by every instance; it carries the entity stream from the request
     * stage to the read stage.
     */
    public static InputStream responseStream = null;
    /**
     * Stays null unless the body parsed as a JSON object, and onPostExecute treats null here as a
     * failed request.
     */
    public JSONObject json = null;

    /**
     * Runs on a worker thread in three stages, and each stage returns "Error" on failure: send the
     * request, read the stream into responseBody, then parse json and success.
     */
    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] objects) {
        Object[] params = objects;
        String errorMessage;

        //send requests
        if (!isCancelled()) {

            //check cancel state
            if (!isCancelled()) {
                // Any status other than 504, including other 4xx and 5xx codes, falls through, so
                // the body is still read and its own "status" flag decides the outcome.
                try {
                    //instantiate http get request
                    HttpGet httpRequest = new HttpGet(AppConstants.BASE_URL + "driver/remittance/report?limit=10");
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
                    // Kept as a string because it is both logged and returned as the task result.
                    statusCode = String.valueOf(responseCode);

                    //check code type
                    switch (responseCode) {
                        case 200:

                            break;
                        // On 504 the connection manager is shut down and no body is read, so json
                        // stays null and onPostExecute shows "N/A" plus the toast.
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
                    // read stage below logs errorMessage.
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
                        // readLine strips line terminators, so "\n" is appended back; a body of
                        // two lines "a" and "b" becomes "a\nb\n".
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
                    // A body that is not a JSON object throws here and leaves json null. If
                    // "status" is missing or not a boolean, json is already set but success stays
                    // false, so onPostExecute shows only the toast.
                    json = new JSONObject(responseBody);

                    //get status information
                    success = json.getBoolean("status");
                } catch (JSONException e) {
                    errorMessage = e.getMessage();
                    Log.d("ERROR_NET", errorMessage);
                    return "Error";
                }

                // If the task is cancelled after parsing, it publishes progress 3 and returns
                // null, and AsyncTask then calls onCancelled instead of onPostExecute.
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
     * Runs on the UI thread and picks one of three outcomes. If json is null, it shows "N/A" and
     * then the toast. If success is false, it shows the toast only. If success is true, it renders
     * the list and returns before the toast.
     */
    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Hidden first, so the progress layout goes away on every path.
        Remittance.progressLayout.setVisibility(View.GONE);

        Log.d("_STATEMENT", responseBody);


        if (json != null) {
            if (success) {
                // The holder carries the statement array and the activity that the rows, spacers
                // and click listeners need.
                TripsHistoryHolder tripsHolder = new TripsHistoryHolder(activity);
                //keep a reference to the json received
                JSONObject tripsJson = json;

                LinearLayout transView = Remittance.creditContainer;
                LayoutInflater inflater = Remittance.layoutInflater;

                //reset content
                transView.removeAllViews();
                if (tripsJson != null) {
                    transView.removeAllViews();
                    // The container stays hidden until the array has at least one entry, so an
                    // empty "statement" array leaves it hidden.
                    transView.setVisibility(View.GONE);
                    try {
                        //get transactions
                        tripsHolder.trips = tripsJson.getJSONArray("statement");
                        if (tripsHolder.trips.length() > 0) {
                            //show view
                            transView.setVisibility(View.VISIBLE);
                            // Each entry adds two children, the inflated row and a 15-pixel
                            // spacer, so 3 entries give 6 children plus the bottom spacer, 7 in
                            // all.
                            for (int c = 0; c < tripsHolder.trips.length(); c++) {

                                //get view for the layout
                                View entryView = inflater.inflate(R.layout.transaction_entry_layout, null);
                                //get all texts views
                                TextView dateText = entryView.findViewById(R.id.name);
                                TextView timeText = entryView.findViewById(R.id.type);
                                TextView amountText = entryView.findViewById(R.id.amount);

                                timeText.setText(tripsHolder.trips.getJSONObject(c).getString("date"));
                                dateText.setText(tripsHolder.trips.getJSONObject(c).getString("time"));
                                amountText.setText(tripsHolder.trips.getJSONObject(c).getString("amount"));


                                //add entry view to the layout
                                transView.addView(entryView);

                                //add space
                                View spaceView = new View(tripsHolder.activity);
                                //set view height in pixels
                                spaceView.setMinimumHeight(15);
                                transView.addView(spaceView);

                                // The listener gets the shared holder rather than the row index,
                                // so every row's listener is built from the same holder.
                                entryView.setOnClickListener(new EmptyClickListenerA(tripsHolder));
                            }
                        } else {
                            transView.removeAllViews();
                        }
                    } catch (JSONException e) {
                        // A missing key in any entry stops the loop; rows already added stay
                        // visible, and the bottom spacer below is still appended.
                        Toast.makeText(tripsHolder.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    //add bottom space
                    View spaceView = new View(tripsHolder.activity);
                    //set view height in pixels
                    spaceView.setMinimumHeight(5);
                    // Appended even when the array was empty, so an empty statement leaves the
                    // hidden container holding one 5-pixel child.
                    transView.addView(spaceView);
                } else {
                    Toast.makeText(tripsHolder.activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                }

                try {
                    // org.json getInt also accepts numeric strings and truncates decimals, so
                    // 12.75 shows as 12. A missing "pending_amount" leaves both credit views as
                    // they were.
                    Remittance.creditsText.setText(Integer.toString(json.getInt("pending_amount")));
                    Remittance.creditsText.setVisibility(View.VISIBLE);
                    Remittance.zeroText.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning here skips the generic error toast at the end of the method.
                return;
            }
        } else {
            // No parsed body means no amount to show, so "N/A" is displayed and the toast below
            // still follows.
            Remittance.creditsText.setText("N/A");
        }

        Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the activity and gives each task its own parameter set; doInBackground writes the
     * timeouts into it later.
     */
    public RemittanceReportTask(q activity) {
        this.activity = activity;
        httpParams = new BasicHttpParams();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Shown before the worker starts; onPostExecute hides it whatever the outcome.
        Remittance.progressLayout.setVisibility(View.VISIBLE);
    }
}
