/*
 * Sends a national ID and a new PIN read from the Recover screen to the resetPin endpoint and
 * reports the server's message as a toast. Construction prepares the dialog and HTTP parameters,
 * onPreExecute shows the dialog, doInBackground posts the form and parses the reply into json and
 * status, and onPostExecute reads those fields on the UI thread. A body status of 201 also
 * navigates to Login after the toast. responseBody, inputStream, message and statusCode are
 * static, so all instances share them and they keep the last run's values.
 */
package app.net.cpf;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.cpf.Login;
import com.lorvalor.tisscabs_partner.cpf.Recover;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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

import app.util.IntentHelper;

public class ResetPinTask extends AsyncTask {
    /**
     * Each successful read overwrites it before it is parsed or logged.
     */
    public static String responseBody = "";
    public ProgressDialog progressDialog;
    public q context;
    public HttpParams httpParameters;
    /**
     * Milliseconds, so 100000 gives 100 seconds each for connecting and for reading.
     */
    public int timeoutConnection = 100000;
    public int timeoutSocket = 100000;
    public static InputStream inputStream;
    public JSONObject json = null;
    /**
     * The status inside the JSON body, not the HTTP code; it stays 0 when getInt fails, which
     * onPostExecute handles like any non-201 value.
     */
    public int status = 0;
    public static String message;
    public static String statusCode;

    @SuppressLint("WrongThread")
    @Override
    public Object doInBackground(Object[] par) {
        Object[] paramGps = par;
        if (isCancelled()) {
            return null;
        }
        if (isCancelled()) {
            publishProgress(new Integer[]{3});
            return null;
        }
        try {
            String url = AppConstants.BASE_URL + "resetPin";
            HttpPost httpPost = new HttpPost(url);
            // Timeouts go into httpParameters before the client is built from it.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<>(2);
            // Both values come from static views on Recover, read on the worker thread under the
            // lint suppression; no Authorization header is sent, unlike the payment request.
            nameValuePairs.add(new BasicNameValuePair("NationalID", Recover.idNumberField.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("NewPIN", Recover.pinField.getText().toString()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            // Only 504 aborts; other codes such as 400 or 409 continue, and the body's status then
            // decides the outcome.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                int status = httpResponse.getStatusLine().getStatusCode();
                // a gateway timeout aborts the request
                if (status == 504) {
                    // Releases the connection, because this path never reads the body.
                    httpClient.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    return "Error";
                }
            }
            Log.d("CODE", statusCode);
            inputStream = httpResponse.getEntity().getContent();
        } catch (UnsupportedEncodingException e) {
            // The two narrower catches extend IOException and must stay above it.
            Log.d("ERROR_NET", "ERROR1");
            return "Error";
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET", "ERROR2");
            return "Error";
        } catch (IOException e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        }
        try {
            // Decoded byte for byte as ISO-8859-1 through an 8-char buffer, with "\n" re-added
            // after each line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            responseBody = sb.toString();
        } catch (Exception e) {
            // reading the response body failed
            Log.d("ERROR_NET", "ERROR5");
            return "Error";
        }
        try {
            json = new JSONObject(responseBody);
            // If getInt throws, json is already set and status stays 0, so the UI takes the
            // non-201 branch and shows the message.
            status = json.getInt("status");
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        // A cancelled task gets onCancelled instead of onPostExecute.
        if (isCancelled()) {
            publishProgress(new Integer[]{3});
            return null;
        }
        return statusCode;
    }

    @Override
    public void onPostExecute(Object param) {
        super.onPostExecute(param);
        progressDialog.dismiss();
        if (json == null) {
            Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG).show();
        } else {
            Log.d("JSON_CPF_RESET", responseBody);
            // Compared with the status inside the body, so an HTTP 200 whose body says 201 counts
            // as success, and an HTTP 201 whose body says 200 does not.
            if (status == 201) {
                try {
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                }
                // Runs after either toast, so a 201 always calls navigate even when "message" was
                // missing.
                IntentHelper.navigate(context, Login.class);
            } else {
                try {
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public ResetPinTask(q act) {
        context = act;
        progressDialog = new ProgressDialog(context);
        httpParameters = new BasicHttpParams();
        // message is static, so clearing it here makes a reply without "message" fall back to the
        // generic error instead of text left by an earlier task.
        message = null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        // Back presses cannot dismiss the dialog during the request.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
