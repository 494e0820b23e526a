/*
 * Signs a pension user in with the national ID and PIN from Login's static fields. On success it
 * stores the returned profile and token, then opens Dashboard. doInBackground posts the two fields
 * with no Authorization header and parses the reply into json, the integer status and the "user"
 * object. onPostExecute closes the progress dialog. On status 200 it saves the user through
 * BradWill.userDao and starts Dashboard; on any other status it toasts the server's message or the
 * generic error. message, statusCode, responseStream and responseBody are static, so all LoginTask
 * instances share them.
 */
package app.net.cpf;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Dashboard;
import com.lorvalor.tisscabs_partner.cpf.Login;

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

public class LoginTask extends AsyncTask {
    /**
     * Static, but the constructor resets it to null, so each new task starts with no message.
     */
    public static String message;
    public ProgressDialog progressDialog;
    public int status;
    public static String statusCode;
    public q context;
    public JSONObject json;
    public HttpParams params;
    public int connectTimeout;
    public int socketTimeout;
    /**
     * The "user" object from the reply; it is read only when status is 200.
     */
    public JSONObject user;
    public static InputStream responseStream;
    public static String responseBody = "";

    @Override
    @SuppressLint("WrongThread")
    public Object doInBackground(Object[] params) {
        // This local variable hides the status field, which is set only from the JSON body.
        int status = 0;
        HttpPost postRequest;
        HttpResponse response;

        if(this.isCancelled()) {
            return null;
        }

        if(this.isCancelled()) {
            this.publishProgress(3);
            return null;
        }

        try {
            // The login request carries no bearer token; the token comes back in this reply.
            postRequest = new HttpPost(AppConstants.PENSION_API_URL+"login");
            HttpConnectionParams.setConnectionTimeout(this.params, this.connectTimeout);
            HttpConnectionParams.setSoTimeout(this.params, this.socketTimeout);
            DefaultHttpClient client = new DefaultHttpClient(this.params);

            List<NameValuePair> postData = new ArrayList<>(2);
            // The Login fields are read on the worker thread; the WrongThread suppression silences
            // lint about it.
            postData.add(new BasicNameValuePair("NationalID", Login.idNumberField.getText().toString()));
            postData.add(new BasicNameValuePair("PIN", Login.pinField.getText().toString()));
            postRequest.setEntity(new UrlEncodedFormEntity(postData));
            response = client.execute(postRequest);

            // Only a 504 stops here; other error codes still have their bodies parsed.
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
            // Decodes as ISO-8859-1 and adds "\n" after every line into the static responseBody.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream,"iso-8859-1"), 8);
            StringBuilder builder = new StringBuilder();

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            responseStream.close();
            // write response to a string so I can use it later
            responseBody = builder.toString();

        } catch(Exception e) {
            Log.d("ERROR_NET","ERROR5");
            return "Error";
        }


        try {
            // json and status are set before "user" is read. Example:
            // {"status":401,"message":"Wrong PIN"} fails on getJSONObject and returns "Error", but
            // onPostExecute still sees status 401 and shows "Wrong PIN".
            this.json = new JSONObject(responseBody);
            this.status = this.json.getInt("status");
            this.user = this.json.getJSONObject("user");
        } catch (JSONException e) {
            Log.d("ERROR_NET",e.getMessage());
            return "Error";
        }

        if(this.isCancelled()) {
            this.publishProgress(3);
            return null;
        }

        return statusCode;
    }

    /**
     * Timeouts are in milliseconds (100 seconds each). Assigning this.message writes the shared
     * static field.
     */
    public LoginTask(q context) {
        this.connectTimeout = 100000;
        this.socketTimeout = 100000;
        this.json = null;
        this.user = null;
        this.status = 0;
        this.message = null;
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.params = new BasicHttpParams();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setMessage("Working...");
        this.progressDialog.setCancelable(false);
        // The dialog is made non-cancelable, so it stays up until onPostExecute dismisses it.
        this.progressDialog.show();
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Closed first, so the dialog goes away on every path through this method.
        this.progressDialog.dismiss();

        if(this.json != null) {
            // The JSON "status" value decides this branch, not the HTTP code.
            if (this.status == 200) {
                // The user is saved before Dashboard starts. client_id and identity_no are read
                // with getInt, so a non-integer value throws here: nothing is saved and Dashboard
                // is not opened.
                try {
                    // Save the user's details
                    BradWill.userDao.insertCpfUser(Integer.toString(this.user.getInt("client_id")),
                                  this.user.getString("surname"),
                                  this.user.getString("lastname"),
                                  Integer.toString(this.user.getInt("identity_no")),
                                  this.user.getString("mobile_no"),
                                  "",
                                  this.json.getString("access_token"));

                    // launch dashboard..
                    this.context.startActivity(new Intent(this.context, Dashboard.class));

                } catch (JSONException e) {
                    // On a parse failure the user only gets a log entry: no toast appears and the
                    // screen stays on Login.
                    e.printStackTrace();
                    Log.d("JSON_LOGIN_CPF_EX", e.getMessage());
                }
            } else {
                Toast toast = null;

                try {
                    // A missing "message" leaves the field null, and that picks the generic error
                    // text below.
                    this.message = this.json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(this.message != null)
                    toast = Toast.makeText(this.context, this.message, Toast.LENGTH_LONG);
                else
                    toast = Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG);

                toast.show();
            }

        } else {
            // we can not render the json object as it is null
            Toast toast = Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG);
            // json is null only when the request, the read or the JSONObject construction failed.
            toast.show();
        }
    }
}
