/*
 * Asks the server to start password recovery for the phone number typed on the Recover screen,
 * then opens Login with that number filled in. A blocking dialog covers the request,
 * doInBackground posts the phone as a form field with no authorization header, and onPostExecute
 * decides from the result, success and errorMessage fields. responseCode, responseBody and
 * errorMessage are static, so all instances share them and the last task to run overwrites them.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.auth.Login;
import com.lorvalor.tisscabs_partner.auth.Recover;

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
import app.model.AppConstants;

public class ForgotPasswordTask extends AsyncTask {
    public static InputStream responseStream = null;

    /**
     * Milliseconds: 100 seconds to connect and 100 seconds for each socket read.
     */
    public int connectTimeout = 100 * 1000;
    public int socketTimeout = 100 * 1000;

    public static String responseCode;
    public static String responseBody = "";
    public ProgressDialog progressDialog;
    public JSONObject result = null;
    public boolean success = false;
    /**
     * Set only when the reply's status is false and it carries a message.
     */
    public static String errorMessage = null;
    public q activity;
    public HttpParams httpParams;


    public ForgotPasswordTask(q activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        httpParams = new BasicHttpParams();
        // Reset here because the field is static and would otherwise still hold an earlier task's
        // message.
        errorMessage = null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled by the user; onPostExecute dismisses it.
        progressDialog.show();
    }

    @Override @SuppressLint("WrongThread")
    public Object doInBackground(Object[] arg0) {

        final String TAG = "ERROR_NET";

        // If the task is already cancelled, no request is sent and null is returned.
        if (!isCancelled()) {
            if (!isCancelled()) {
                // Log label: ERROR2 until the body is being read, then ERROR5, unless a catch
                // block below replaces it.
                String error = "ERROR2";
                try {
                    HttpPost request = new HttpPost(AppConstants.BASE_URL + "forgot_password");

                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

                    DefaultHttpClient client = new DefaultHttpClient(httpParams);

                    List<NameValuePair> data = new ArrayList<NameValuePair>(2);

                    // Reads the static field directly; if it is null, the NullPointerException
                    // reaches the generic catch, result stays null, and onPostExecute shows the
                    // generic error toast.
                    data.add(new BasicNameValuePair("phone", Recover.phoneField.getText().toString()));

                    request.setEntity(new UrlEncodedFormEntity(data));

                    HttpResponse response = client.execute(request);

                    int code = response.getStatusLine().getStatusCode();

                    responseCode = String.valueOf(code);

                    // Only a 504 ends the request early; every other status, errors included, has
                    // its body read and parsed as JSON.
                    if (code == 200) ;

                    else {
                        if (code == 504) {
                            // Returns Error with result null, so the user gets the generic toast.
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

                    // If status is missing or not a boolean, this throws after result is set, so
                    // success stays false, errorMessage stays null, and onPostExecute returns
                    // without any message.
                    success = result.getBoolean("status");


                    // A failed status without a "message" key throws JSONException and returns
                    // "Error". result and success are already set, so onPostExecute takes the
                    // failure branch with errorMessage still null.
                    if (!success) {
                        errorMessage = result.getString("message");
                    }

                    if (isCancelled()) {
                        // A late cancel returns null after publishing progress value 3, with the
                        // parsed fields already set.
                        publishProgress(new Integer[]{3});
                        return null;
                    }

                    return responseCode;

                } catch (UnsupportedEncodingException e) {
                    // Must stay ahead of the IOException clause, its superclass, to keep ERROR1;
                    // ClientProtocolException keeps ERROR2 because only execute throws it.
                    error = "ERROR1";
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    error = e.getMessage();
                } catch (JSONException e) {
                    error = e.getMessage();
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // String.valueOf turns a null exception message into the text null.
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
        // Decides from the fields filled in doInBackground; res is not read.
        if (result != null) {
            Log.d("JSON_REG", responseBody);
            if (success) {
                Intent i = new Intent(activity, Login.class);
                // The phone extra is added only while the static field is still set; otherwise
                // Login starts without it.
                if (Recover.phoneField != null) {
                    i.putExtra(AppConstants.PHONE_LABEL, Recover.phoneField.getText().toString());
                }
                activity.startActivity(i);
            } else {
                // A failed status with no message returns silently, with the dialog already
                // dismissed.
                if (errorMessage != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                } else
                    return;
            }
        } else {
            // Reached when no JSON was parsed: a 504, a network, read or encoding failure, or a
            // non-JSON body.
            Toast.makeText(activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
