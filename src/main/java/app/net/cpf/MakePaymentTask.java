/*
 * Runs one payment request off the UI thread and reports its outcome as a toast. The constructor
 * builds the progress dialog and HTTP parameters, onPreExecute shows the dialog, doInBackground
 * posts the form and parses the reply into the json field, and onPostExecute then dismisses the
 * dialog and uses json to pick the toast text. The json, responseBody and statusCode fields carry
 * results from the background step to the UI step. inputStream is static, so every instance shares
 * it.
 */
package app.net.cpf;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.data.DatabaseHelper;
import app.dialog.CpfAmountDialog;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

/**
 * Posts a payment with the amount and PIN from CpfAmountDialog, plus the phone, national ID and
 * surname held in BradWill.userDao. The request is authorised with the stored access token,
 * and the server's "message" is shown afterwards.
 */
public class MakePaymentTask extends AsyncTask {
    /**
     * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * Passed to ProgressDialog and Toast as their context.
     */
    public q context;
    /**
     * Starts empty; doInBackground writes both timeouts into it before the client is built from
     * it.
     */
    public HttpParams httpParameters;
    public HttpPost httpPost;
    /**
     * Both timeouts are in milliseconds as HttpConnectionParams takes them, so 100000 is 100
     * seconds for connecting and 100 seconds between reads.
     */
    public int timeoutConnection = 100000;
    public int timeoutSocket = 100000;
    /**
     * Static, so it holds the stream of whichever instance assigned it last; each run assigns it
     * and reads it within the same doInBackground call.
     */
    public static InputStream inputStream;
    public String responseBody = null;
    public String statusCode = null;
    public String message = null;
    /**
     * Stays null unless the body parses as a JSON object; onPostExecute treats null as the only
     * failure signal.
     */
    public JSONObject json = null;

    /**
     * The lint suppression covers the reads of CpfAmountDialog's views, which happen here on the
     * worker thread.
     */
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
            // The endpoint name is appended to BASE_URL with no separator added here.
            String url = AppConstants.BASE_URL + "makepayment";
            httpPost = new HttpPost(url);
            // Timeouts go into httpParameters before the client is built from them.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            ArrayList<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<>(2);
            // The amount and PIN are sent exactly as typed; a null view throws
            // NullPointerException, which the last catch turns into "Error".
            nameValuePairs.add(new BasicNameValuePair("amount", CpfAmountDialog.amountField.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("phoneNumber", BradWill.userDao.getCpfUserField(DatabaseHelper.columnUserPhone)));
            nameValuePairs.add(new BasicNameValuePair("nationalId", BradWill.userDao.getCpfUserField(DatabaseHelper.columnNationalId)));
            nameValuePairs.add(new BasicNameValuePair("password", CpfAmountDialog.pinField.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("username", BradWill.userDao.getCpfUserField(DatabaseHelper.columnSurname)));
            // Asks intermediaries not to answer from a cache.
            httpPost.addHeader("Cache-Control", "no-cache");
            httpPost.addHeader("Authorization", "Bearer " + BradWill.userDao.getCpfUserField(DatabaseHelper.columnUserAccessToken));
            // This constructor can throw UnsupportedEncodingException, which is logged as ERROR1
            // below.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Blocking call; connect and read timeouts surface as IOException subclasses and reach
            // the IOException catch.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            nameValuePairs.toString();
            statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            // Only 504 stops here; any other non-200 code, for example 400 or 500, falls through
            // and its body is read and parsed like a success.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                int status = httpResponse.getStatusLine().getStatusCode();
                // a gateway timeout aborts the request
                if (status == 504) {
                    // Releases the client's connections because this path returns without reading
                    // the body.
                    httpClient.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    return "Error";
                }
            }
            Log.d("CODE", statusCode);
            inputStream = httpResponse.getEntity().getContent();
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException both extend IOException, so
            // their catches must stay above the IOException one or Java rejects them as
            // unreachable.
            Log.d("ERROR_NET", "ERROR1");
            return "Error";
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET", "ERROR2");
            return "Error";
        } catch (IOException e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        } catch (Exception e) {
            // Also takes unchecked exceptions, so a NullPointerException from an absent view ends
            // as "Error" instead of killing the worker thread.
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        }
        try {
            // ISO-8859-1 maps each byte to one char, so a two-byte UTF-8 character such as "é"
            // arrives as two characters; 8 is the reader's buffer size in chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so one "\n" is added back after each line.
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
            // The value is discarded, and json is already assigned when this throws, so a body
            // without an integer "status" still reaches onPostExecute as non-null and its message
            // is shown.
            json.getInt("status");
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute.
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
            Log.d("CPF_TOP_UP", responseBody);
            try {
                // getString throws when "message" is absent, leaving message null for a fresh
                // instance, so the generic toast is shown.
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

    /**
     * The dialog needs the context, so it is built here, before onPreExecute shows it.
     */
    public MakePaymentTask(q act) {
        context = act;
        progressDialog = new ProgressDialog(context);
        httpParameters = new BasicHttpParams();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Working...");
        // Back presses cannot close the dialog while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
