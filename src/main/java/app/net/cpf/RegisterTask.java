/*
 * Registers a pension user from the values in Register's static fields and shows the server's
 * reply as a toast. doInBackground posts identity number, surname, phone and beneficiary details
 * to the pension API's register endpoint and parses status and message from the reply.
 * onPostExecute closes the progress dialog and always shows a toast. When status is 201 it also
 * opens Login. message, statusCode, responseStream and responseBody are static, so all
 * RegisterTask instances share them.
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
import com.lorvalor.tisscabs_partner.cpf.Register;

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

public class RegisterTask extends AsyncTask {
    /**
     * Static and shared; the constructor resets it to null, and doInBackground fills it from the
     * reply.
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
    public static InputStream responseStream;
    /**
     * Static, starts as an empty string, and keeps the last body read by any RegisterTask.
     */
    public static String responseBody = "";

    @Override
    @SuppressLint("WrongThread")
    public Object doInBackground(Object[] params) {
        // This local variable hides the status field; the field is set only from the parsed JSON.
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
            // Registration is sent without an Authorization header.
            postRequest = new HttpPost(AppConstants.PENSION_API_URL+"register");
            HttpConnectionParams.setConnectionTimeout(this.params, this.connectTimeout);
            HttpConnectionParams.setSoTimeout(this.params, this.socketTimeout);
            DefaultHttpClient client = new DefaultHttpClient(this.params);

            List<NameValuePair> postData = new ArrayList<>(2);
            // The initial capacity of 2 is only a hint; the list grows to hold all five pairs.
            postData.add(new BasicNameValuePair("identity_no", Register.idNumberField.getText().toString()));
            postData.add(new BasicNameValuePair("surname", Register.surnameField.getText().toString()));
            // mobile_no and beneficiary_mobile both get the phone.
            postData.add(new BasicNameValuePair("mobile_no", Register.phoneField.getText().toString()));
            postData.add(new BasicNameValuePair("beneficiary", Register.nameField.getText().toString()));
            postData.add(new BasicNameValuePair("beneficiary_mobile", Register.phoneField.getText().toString()));
            postRequest.setEntity(new UrlEncodedFormEntity(postData));
            response = client.execute(postRequest);

            status = response.getStatusLine().getStatusCode();
            // Only a 504 returns early; other codes such as 400 carry bodies that are still
            // parsed.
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
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        } catch (IOException e) {
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        } catch(Exception e) {
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        }

        try {
            // Reads the body as ISO-8859-1 and adds "\n" after each line into the static
            // responseBody.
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
            Log.d("ERROR_NET",String.valueOf(e.getMessage()));
            return "Error";
        }


        try {
            // json and status are set before "message" is read. A reply without "message" returns
            // "Error", but onPostExecute still uses status and falls back to the generic toast.
            this.json = new JSONObject(this.responseBody);
            this.status = this.json.getInt("status");
            this.message = this.json.getString("message");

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
     * Timeouts are 100000 ms each. Writing this.message resets the static field for every
     * instance.
     */
    public RegisterTask(q context) {
        this.connectTimeout = 100000;
        this.socketTimeout = 100000;
        this.json = null;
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
        // The dialog is made non-cancelable; only onPostExecute closes it.
        this.progressDialog.show();
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Dismissed before the branches, so it closes on every path through this method.
        this.progressDialog.dismiss();

        // Logs the shared static body, which may be the empty starting value if this task never
        // read a reply.
        Log.d("JSON_CPF_REG", responseBody);

        Toast toast = null;

        if(this.json != null) {
            // Example: {"status":201,"message":"Registered"} shows "Registered" and opens Login;
            // {"status":409,...} shows the message and stays on Register.
            if (this.status == 201) {

                // message and this.message are the same static field.
                if(message != null)
                    toast = Toast.makeText(this.context, this.message, Toast.LENGTH_LONG);
                else
                    toast = Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT);

                toast.show();

                // launch login
                IntentHelper.navigate(this.context, Login.class);
            } else {

                // For any status other than 201, only the toast is shown and no navigation
                // happens.
                if(message != null)
                    toast = Toast.makeText(this.context, this.message, Toast.LENGTH_LONG);
                else
                    toast = Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT);

                toast.show();
            }

        } else {
            // we can not render the json object as it is null
            Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_LONG).show();
        }
    }
}
