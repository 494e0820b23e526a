/*
 * Checks the SMS code typed on the TwoFactor screen against the server for the user id held by
 * RegisterTask, and moves to the SetPassword screen when the server accepts it. onPreExecute shows
 * a progress dialog that cannot be cancelled. doInBackground posts the code with the stored bearer
 * token and fills response and success. onPostExecute then dismisses the dialog and shows the
 * outcome in a toast.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.SetPassword;
import com.lorvalor.tisscabs_partner.auth.TwoFactor;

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
import org.apache.http.client.HttpClient;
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
import app.model.AppConstants;

// AsyncTask<Params,Progress,Result>
public class VerifyOtpTask extends AsyncTask {
	private static final String ERROR = "Error";
	public int connectTimeout = 100000, socketTimeout = 100000;
	public q context;
	/**
	 * These are instance fields, unlike the static ones in SetPasswordTask and RideResponseTask,
	 * so each run starts with an empty body and no status code.
	 */
	public String statusCode, responseBody = "";
	public JSONObject response = null;
	public boolean success = false;
	public HttpParams params;
	public static InputStream responseStream;
	public ProgressDialog progress;

	//constructor
	public VerifyOtpTask(q context) {
		this.context = context;
		progress = new ProgressDialog(this.context);
		params = new BasicHttpParams();
	}

	@SuppressLint("WrongThread")
	@Override
	public Object doInBackground(Object... params) {
		// A cancelled task returns null and AsyncTask then skips onPostExecute.
		if (isCancelled()) {
			return null;
		}
		//cancelled right after the first check
		if (isCancelled()) {
			publishProgress(3);
			return null;
		}
		
		try {
			HttpPost request = new HttpPost(AppConstants.BASE_URL + "verify_otp");
			HttpConnectionParams.setConnectionTimeout(this.params, connectTimeout);
			HttpConnectionParams.setSoTimeout(this.params, socketTimeout);

			HttpClient client = new DefaultHttpClient(this.params);

			List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
			// The code is read from the TwoFactor field and sent as "otp", together with the
			// "user_id" set by RegisterTask.
			postData.add(new BasicNameValuePair("otp", TwoFactor.smsCodeField.getText().toString()));
			postData.add(new BasicNameValuePair("user_id", RegisterTask.userId));
			request.addHeader("Cache-Control", "no-cache");
			// The access token is read from the local user store for every request.
			request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
			request.setEntity(new UrlEncodedFormEntity(postData));

			HttpResponse httpResponse = client.execute(request);
			statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			// Only 504 stops the task here. A 400 or 500 with a JSON body is still parsed, and it
			// reaches onPostExecute with success false.
			if (Integer.parseInt(statusCode) != 200) {
				if (Integer.parseInt(statusCode) == 504) {
					client.getConnectionManager().shutdown();
					Log.d("ERROR_NET", "ERROR0");
					return ERROR;
				}
			}
			Log.d("CODE", statusCode);

			// The stream is held in a static field so the next block can read it.
			responseStream = httpResponse.getEntity().getContent();
		} catch (UnsupportedEncodingException e) {
			Log.d("ERROR_NET", "ERROR1");
			return ERROR;
		} catch (ClientProtocolException e) {
			Log.d("ERROR_NET", "ERROR2");
			return ERROR;
		} catch (IOException e) {
			Log.d("ERROR_NET", String.valueOf(e.getMessage()));
			return ERROR;
		} catch (Exception e) {
			Log.d("ERROR_NET", String.valueOf(e.getMessage()));
			return ERROR;
		}
		
		//io read from the stream
		try {
			// Each line read from the ISO-8859-1 stream is re-joined with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			responseStream.close();
			responseBody = builder.toString();
		} catch (Exception e) {
			Log.d("ERROR_NET", "ERROR5");
			return ERROR;
		}

		try {
			// response is set before "status" is read, so a JSON body without a boolean "status"
			// returns ERROR but still leads to the retry toast rather than the generic one.
			response = new JSONObject(responseBody);
			success = response.getBoolean("status");
		} catch (JSONException e) {
			Log.d("ERROR_NET", e.getMessage());
			return ERROR;
		}

		if (isCancelled()) {
			publishProgress(3);
			return null;
		}

		// onPostExecute ignores this value and uses response and success.
		return statusCode;
	}

    @Override
	public void onPostExecute(Object res) {
		super.onPostExecute(res);
		progress.dismiss();
						
		if (response != null) {
			// The body is logged whenever any JSON reply arrived, whatever its status.
			Log.d("JSON_LOGIN", responseBody);
			if (success) {
				Toast.makeText(this.context, "Success", Toast.LENGTH_SHORT).show();

				// SetPassword is opened only after the server reports status true.
				app.util.IntentHelper.navigate(this.context, SetPassword.class);
			} else {
				// The server's own message is not shown here, unlike in SetPasswordTask.
				Toast.makeText(this.context, "An Error Occured, Please Retry", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Reached when the request failed or timed out, returned 504, or its body was not
			// JSON.
			Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progress.setMessage("Working...");
		// The dialog cannot be cancelled by the user, so it stays until onPostExecute dismisses
		// it.
		progress.setCancelable(false);
		progress.show();
	}
}
