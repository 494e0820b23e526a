/*
 * Gets the pension balance for the stored national ID and shows it in the static views of
 * Dashboard. onPreExecute shows Dashboard.progressLayout. doInBackground posts NationalID with the
 * stored cpf access token, then parses the reply into json and the integer status field.
 * onPostExecute hides the layout and fills creditsView. The constructor takes a context but does
 * not keep it; all output goes to Dashboard's views.
 */
package app.net.cpf;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.data.DatabaseHelper;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Dashboard;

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

public class BalanceTask extends AsyncTask {
    /**
     * The "status" number from the JSON body, not the HTTP code; onPostExecute updates the balance
     * only when it equals 200.
     */
    public int status;
    public HttpParams params;
    public int connectTimeout;
    public int socketTimeout;
    public String responseBody;
    public JSONObject json;
    /**
     * Static, so every BalanceTask instance shares it; it hands the entity stream from the request
     * block to the reading block.
     */
    public static InputStream responseStream;
    public String statusCode;

    @Override
    @SuppressLint("WrongThread")
    public Object doInBackground(Object[] params) {
        // This local variable hides the field of the same name; the field is set only from the
        // parsed JSON.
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
            postRequest = new HttpPost(AppConstants.PENSION_API_URL+"balance");
            HttpConnectionParams.setConnectionTimeout(this.params, this.connectTimeout);
            HttpConnectionParams.setSoTimeout(this.params, this.socketTimeout);
            DefaultHttpClient client = new DefaultHttpClient(this.params);

            List<NameValuePair> postData = new ArrayList<>(2);
            // The national ID and, below, the bearer token both come from the locally stored cpf
            // user record.
            postData.add(new BasicNameValuePair("NationalID", BradWill.userDao.getCpfUserField(DatabaseHelper.columnNationalId)));
            postRequest.setEntity(new UrlEncodedFormEntity(postData));

            // Header Section
            postRequest.addHeader("Cache-Control", "no-cache");
            postRequest.addHeader("Authorization", "Bearer " +  BradWill.userDao.getCpfUserField(DatabaseHelper.columnUserAccessToken));

            response = client.execute(postRequest);

            // Example: only a 504 stops here with "Error"; any other code, such as 401, goes on to
            // be read and parsed.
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
            // Reads the body as ISO-8859-1 text and adds a "\n" after each line.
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
            // json is set before getInt runs. A body without "status" leaves json non-null and
            // status at 0, so onPostExecute only logs the body and leaves the views unchanged.
            this.json = new JSONObject(this.responseBody);
            this.status = this.json.getInt("status");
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
     * The context parameter is accepted but not stored; this task shows no dialog or toast.
     */
    public BalanceTask(q context) {
        this.connectTimeout = 100000;
        this.socketTimeout = 100000;
        this.params = new BasicHttpParams();
        this.responseBody = "";
        this.json = null;
        this.status = 0;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Dashboard.progressLayout must already exist when the task runs, because it is used here
        // on the UI thread without a check.
        Dashboard.progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Hidden before any branch, so the spinner goes away whatever the outcome.
        Dashboard.progressLayout.setVisibility(View.GONE);

        if(this.json != null) {

            Log.d("CPF_BALANCE", this.responseBody);

            // Any other status leaves creditsView and zeroView as they were.
            if (this.status == 200) {
                try {
                    // isNull is true for a missing key and for a JSON null. Example:
                    // {"status":200,"balance":null} shows "0", while "balance":1500 is turned into
                    // the text "1500" by getString.
                    if(!this.json.isNull("balance"))
                        Dashboard.creditsView.setText(this.json.getString("balance"));
                    else
                        Dashboard.creditsView.setText("0");

                    // Both views become visible only after a successful read. The null-json branch
                    // below hides zeroView again.
                    Dashboard.creditsView.setVisibility(View.VISIBLE);
                    Dashboard.zeroView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // we can not render the json object as it is null
            Dashboard.creditsView.setText("N/A");
            // This path means the body was never parsed; creditsView shows "N/A" and keeps its
            // current visibility.
            Dashboard.zeroView.setVisibility(View.GONE);
        }
    }
}
