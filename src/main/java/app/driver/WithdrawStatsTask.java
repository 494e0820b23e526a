/*
 * Loads withdrawal statistics for a date range and draws them into the static views of the
 * Withdrawals screen. Instead of a dialog it shows Withdrawals.progressLayout in onPreExecute and
 * hides it in onPostExecute. doInBackground posts from and to with the stored bearer token and
 * parses the reply into result and success. onPostExecute rebuilds Withdrawals.creditContainer
 * from the stat array and writes wallet_balance into Withdrawals.amountText. Those static views
 * and the layout inflater must therefore be set on Withdrawals before the task runs.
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
import com.lorvalor.tisscabs_partner.Withdrawals;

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
import app.history.EmptyClickListenerA;
import app.history.TripsHistoryHolder;
import app.model.AppConstants;

public class WithdrawStatsTask extends AsyncTask {
    /**
     * Static, so all instances share it and the last task to read a response holds its stream.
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
     * Sent as the from and to form fields exactly as given; this class does not check their
     * format.
     */
    public String fromDate = null;
    public String toDate = null;
    public JSONObject result = null;
    public boolean success = false;
    public q activity;
    public HttpParams httpParams;


    public WithdrawStatsTask(q activity, String fromDate, String toDate) {
        this.activity = activity;
        httpParams = new BasicHttpParams();
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Touches a static view of Withdrawals, so that screen must have assigned progressLayout
        // before execute.
        Withdrawals.progressLayout.setVisibility(View.VISIBLE);
    }

    @Override @SuppressLint("WrongThread")
    public Object doInBackground(Object[] arg0) {

        final String TAG = "ERROR_NET";

        // If the task is already cancelled, no request is sent, null is returned and the progress
        // layout stays visible.
        if (!isCancelled()) {
            if (!isCancelled()) {
                // Log label: ERROR2 until the body is being read, then ERROR5, unless a catch
                // block replaces it.
                String error = "ERROR2";
                try {
                    HttpPost request = new HttpPost(AppConstants.BASE_URL + "rider/withdraw/stats");

                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

                    DefaultHttpClient client = new DefaultHttpClient(httpParams);

                    List<NameValuePair> data = new ArrayList<NameValuePair>(2);

                    request.addHeader("Cache-Control", "no-cache");
                    request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));


                    data.add(new BasicNameValuePair("from", fromDate));
                    data.add(new BasicNameValuePair("to", toDate));

                    request.setEntity(new UrlEncodedFormEntity(data));

                    HttpResponse response = client.execute(request);

                    int code = response.getStatusLine().getStatusCode();

                    responseCode = String.valueOf(code);

                    // Only a 504 returns early; other statuses still have their body parsed.
                    if (code == 200) ;

                    else {
                        if (code == 504) {
                            // Returns Error with result null, so onPostExecute sets the balance to
                            // N/A and shows the generic toast.
                            client.getConnectionManager().shutdown();
                            Log.d(TAG, "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("CODE", responseCode);

                    responseStream = response.getEntity().getContent();

                    error = "ERROR5";

                    try {
                        // ISO-8859-1 decoding through an 8-character buffer; each line gets \n
                        // back because readLine strips it.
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

                    // A missing or non-boolean status throws after result is set, so onPostExecute
                    // takes the status-false path.
                    success = result.getBoolean("status");

                    // A late cancel publishes progress value 3 and returns null with result
                    // already set.
                    if (isCancelled()) {
                        publishProgress(new Integer[]{3});
                        return null;
                    }

                    return responseCode;

                } catch (UnsupportedEncodingException e) {
                    // Caught before IOException, its superclass, so it logs ERROR1;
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
        Withdrawals.progressLayout.setVisibility(View.GONE);
        // Only a parsed reply with status true draws rows and returns early; status false falls
        // through to the generic toast at the end, and a missing reply also sets the balance to
        // N/A first.
        if (result != null) {
            Log.d("_BALANCE", responseBody);
            if (success) {
                TripsHistoryHolder tripsHolder = new TripsHistoryHolder(activity);
                JSONObject statsJson = result;
                LinearLayout creditContainer = Withdrawals.creditContainer;
                LayoutInflater inflater = Withdrawals.layoutInflater;
                // Cleared first so repeated runs do not stack rows; the container stays hidden
                // until at least one entry exists.
                creditContainer.removeAllViews();
                if (statsJson != null) {
                    creditContainer.removeAllViews();
                    creditContainer.setVisibility(View.GONE);
                    try {
                        tripsHolder.trips = statsJson.getJSONArray("stat");
                        // Each entry adds two children: the row and a spacer with a minimum height
                        // of 15 pixels. For example, two entries give four children, and the final
                        // 100-pixel spacer makes five.
                        if (tripsHolder.trips.length() > 0) {

                            creditContainer.setVisibility(View.VISIBLE);

                            for (int i = 0; i < tripsHolder.trips.length(); i++) {
                                // Inflated with a null parent, so the root layout_ attributes from
                                // the XML are not applied to the row.
                                View tripEntry = inflater.inflate(R.layout.withdraw_entry_layout, null);
                                TextView typeText = tripEntry.findViewById(R.id.name);
                                // The view with id type gets the date, and the amount view gets
                                // the amount with a "- " prefix, e.g. "250" is shown as "- 250".
                                TextView dateText = tripEntry.findViewById(R.id.type);
                                TextView entryAmountText = tripEntry.findViewById(R.id.amount);

                                dateText.setText(tripsHolder.trips.getJSONObject(i).getString("date"));
                                entryAmountText.setText("- " + tripsHolder.trips.getJSONObject(i).getString("amount"));
                                creditContainer.addView(tripEntry);
                                View underlineView = new View(tripsHolder.activity);
                                underlineView.setMinimumHeight(15);
                                creditContainer.addView(underlineView);
                                tripEntry.setOnClickListener(new EmptyClickListenerA(tripsHolder));
                            }
                        } else
                            creditContainer.removeAllViews();
                    } catch (JSONException e) {
                        // A missing stat array or a bad entry stops the loop; rows already added
                        // stay, and the code still appends the closing spacer and sets the
                        // balance.
                        Toast.makeText(tripsHolder.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Appended on every successful parse, even when there are no rows and the
                    // container is hidden.
                    View lastView = new View(tripsHolder.activity);
                    lastView.setMinimumHeight(100);
                    creditContainer.addView(lastView);
                } else
                    Toast.makeText(tripsHolder.activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                try {
                    // A missing wallet_balance only prints a stack trace; the rows stay, and
                    // amountText keeps its earlier text and visibility.
                    Withdrawals.amountText.setText(result.getString("wallet_balance"));
                    Withdrawals.amountText.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning here skips the generic error toast at the end of the method.
                return;
            }
        } else {
            // Set only when no JSON was parsed; a parsed reply with status false leaves the shown
            // balance unchanged.
            Withdrawals.amountText.setText("N/A");
        }
        // Shown for both failure paths: status false, or no parsed reply.
        Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
    }
}
