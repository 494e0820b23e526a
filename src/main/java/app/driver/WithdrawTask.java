/*
 * Sends a withdrawal request for the signed-in user and reports the server's reply as a toast. The
 * constructor sets up the HTTP parameters and a progress dialog, and onPreExecute shows that
 * dialog. doInBackground reads the amount and password from PaymentDialog's static fields, posts
 * them with the stored access token, and parses the reply into json and success. onPostExecute
 * closes the dialog, shows a toast and opens MainActivity. onPostExecute only checks json and
 * ignores the returned value, so any failure before the JSONObject is built leaves json null and
 * shows the generic error toast.
 */
package app.driver;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.data.DatabaseHelper;
import app.dialog.PaymentDialog;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;

import app.util.IntentHelper;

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

public class WithdrawTask extends AsyncTask {
    /**
     * Taken from the reply's "message" key in onPostExecute; while it is null, the generic error
     * text is shown instead.
     */
    public String errorMessage;
    public ProgressDialog progressDialog;
    public q context;
    public JSONObject json;
    /**
     * Set from the reply's boolean "status" key; stays false when that key is missing or parsing
     * fails.
     */
    public boolean success;
    public HttpParams params;
    public int connectTimeout;
    public int socketTimeout;
    public String responseBody;
    /**
     * Static, so every WithdrawTask instance shares it; it carries the entity stream from the
     * request block to the reading block of doInBackground.
     */
    public static InputStream responseStream;
    /**
     * HTTP status as text; it is the value doInBackground returns when the whole request succeeds.
     */
    public String statusCode;

    /**
     * Runs on the worker thread and has three stages: request, read, parse. Each stage returns
     * "Error" when it fails. A cancelled task returns null; otherwise the HTTP status text is
     * returned. Any status other than 504 goes on to be read and parsed, so a server's error body
     * still reaches onPostExecute as json.
     */
    @Override
    @SuppressLint("WrongThread")
    public Object doInBackground(Object[] params) {
        int status = 0;
        HttpPost postRequest;
        HttpResponse response;

        // Returns before any network work if the task was cancelled before it started running.
        if(this.isCancelled()) {
            return null;
        }

        if(this.isCancelled()) {
            this.publishProgress(3);
            return null;
        }

        try {
            postRequest = new HttpPost(AppConstants.BASE_URL+"rider/withdraw");
            // The timeouts go into the shared params object before the client is built from it, so
            // the client uses them.
            HttpConnectionParams.setConnectionTimeout(this.params, this.connectTimeout);
            HttpConnectionParams.setSoTimeout(this.params, this.socketTimeout);
            DefaultHttpClient client = new DefaultHttpClient(this.params);

            postRequest.addHeader("Cache-Control", "no-cache");
            postRequest.addHeader("Authorization", "Bearer " +  BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));

            List<NameValuePair> postData = new ArrayList<>(2);
            // These view fields are read on the worker thread; the WrongThread suppression above
            // silences lint's check for this.
            postData.add(new BasicNameValuePair("amount", PaymentDialog.amountField.getText().toString()));
            postData.add(new BasicNameValuePair("password", PaymentDialog.passwordField.getText().toString()));

            // Form-encodes the two pairs as the request body; an encoding failure lands in the
            // UnsupportedEncodingException handler.
            postRequest.setEntity(new UrlEncodedFormEntity(postData));
            response = client.execute(postRequest);

            // Example: a 504 returns "Error" at once, while a 401 or 500 falls through and its
            // body is read and parsed like a 200.
            status = response.getStatusLine().getStatusCode();
            statusCode = String.valueOf(status);
            // only a gateway timeout ends the request here
            if(status != 200 && status == 504) {
                client.getConnectionManager().shutdown();
                Log.d("ERROR_NET","ERROR0");
                return "Error";
            }

            Log.d("CODE", statusCode);

            responseStream = response.getEntity().getContent();

        } catch (UnsupportedEncodingException e) {
            Log.d("ERROR_NET","ERROR1");
            return "Error";
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET","ERROR2");
            return "Error";
        } catch (IOException e) {
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        } catch(Exception e) {
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        }

        try {
            // Decodes the body as ISO-8859-1 and adds a "\n" after each line, so the rebuilt body
            // always ends with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream,"iso-8859-1"), 8);
            StringBuilder builder = new StringBuilder();

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            responseStream.close();
            // write response to a string so I can use it later
            this.responseBody = builder.toString();

        } catch(Exception e) {
            Log.d("ERROR_NET","ERROR5");
            return "Error";
        }


        try {
            // json is assigned before getBoolean runs. If "status" is missing, json stays non-null
            // and success stays false, so onPostExecute still shows the reply's message even
            // though "Error" is returned.
            this.json = new JSONObject(this.responseBody);
            success = this.json.getBoolean("status");

        } catch (JSONException e) {
            Log.d("ERROR_NET",e.getMessage());
            return "Error";
        }

        // When this returns null, AsyncTask calls onCancelled instead of onPostExecute, so no
        // toast appears.
        if(this.isCancelled()) {
            this.publishProgress(3);
            return null;
        }

        return statusCode;
    }

    public WithdrawTask(q context) {
        // Both timeouts are in milliseconds: 100000 means 100 seconds for connecting and for each
        // socket read.
        this.connectTimeout = 100000;
        this.socketTimeout = 100000;
        this.responseBody = "";
        this.errorMessage = null;
        this.json = null;
        this.success = false;
        this.context = context;
        this.params = new BasicHttpParams();
        this.progressDialog = new ProgressDialog(this.context);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setMessage("Working...");
        // The dialog can't be dismissed by the user while the request is running.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The dialog is closed before any branch runs, so it closes on every path through this
        // method.
        this.progressDialog.dismiss();

        if(this.json != null) {
            try {
                // If "message" is missing, a generic toast appears here, and the null errorMessage
                // then picks the generic toast again below.
                this.errorMessage = this.json.getString("message");
            } catch (JSONException e) {
                Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            }

            // Both outcomes show the same message: a long toast with the server's text if present,
            // otherwise a short generic one.
            if (this.success) {
                if (this.errorMessage == null) {
                    Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_LONG).show();
                }
            } else if (this.errorMessage == null) {
                Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_LONG).show();
            }

            // Load Main Screen
            IntentHelper.navigate(context, MainActivity.class);

        } else {
            // we can not render the json object as it is null
            Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
