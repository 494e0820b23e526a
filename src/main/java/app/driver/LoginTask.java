/*
 * Runs a driver login off the main thread. onPreExecute shows a blocking progress dialog.
 * doInBackground posts the username and password fields as a form to driver/login and parses the
 * JSON reply into response and success. onPostExecute dismisses the dialog and acts on those two
 * fields. Any background failure before parsing leaves response null, which becomes the generic
 * error toast. The Login fields are read on the worker thread, so they must exist before execute
 * is called.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.auth.Login;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import app.model.AppConstants;
import app.util.IntentHelper;

/**
 * Posts the email or phone and the password from Login. On success the returned driver is stored
 * and MainActivity opens; otherwise the server's message is shown.
 */
public class LoginTask extends AsyncTask {
	private static final String ERROR = "Error";
	/**
	 * Both values are in milliseconds, so each is 100 seconds. They are copied into params inside
	 * doInBackground, so they must be set before the task runs.
	 */
	public int connectTimeout = 100000, socketTimeout = 100000;
	public q context;
	/**
	 * These are static, so the latest run overwrites them for every instance. On success
	 * statusCode is also the task's result.
	 */
	public static String statusCode, responseBody = "", message;
	public JSONObject response = null;
	/**
	 * Stays false unless the server's status field is true.
	 */
	public boolean success = false;
	public HttpParams params;
	public static InputStream responseStream;
	public ProgressDialog progress;

	//constructor
	public LoginTask(q context) {
		this.context = context;
		progress = new ProgressDialog(this.context);
		params = new BasicHttpParams();
	}

	@SuppressLint("WrongThread")
	@Override
	public Object doInBackground(Object... params) {
		if (isCancelled()) {
			return null;
		}

		try {
			HttpPost request = new HttpPost(AppConstants.BASE_URL + "driver/login");
			HttpConnectionParams.setConnectionTimeout(this.params, connectTimeout);
			HttpConnectionParams.setSoTimeout(this.params, socketTimeout);

			HttpClient client = new DefaultHttpClient(this.params);

			List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
			// Only the username is trimmed. The password is sent exactly as typed, so leading or
			// trailing spaces count.
			postData.add(new BasicNameValuePair("username", Login.emailField.getText().toString().trim()));
			postData.add(new BasicNameValuePair("password", Login.passwordField.getText().toString()));
			request.addHeader("Cache-Control", "no-cache");
			request.setEntity(new UrlEncodedFormEntity(postData));

			HttpResponse httpResponse = client.execute(request);
			statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			// Only a gateway timeout ends the request here; other answers carry a message.
			if (Integer.parseInt(statusCode) == 504) {
				// Closes the client's connections, because no body will be read on this path.
				client.getConnectionManager().shutdown();
				Log.d("ERROR_NET", "ERROR0");
				return ERROR;
			}
			Log.d("CODE", statusCode);

			responseStream = httpResponse.getEntity().getContent();
			// Decodes the body as ISO-8859-1, one character per byte. A newline is appended to
			// every line, and JSON parsing ignores it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			responseStream.close();
			responseBody = builder.toString();

			response = new JSONObject(responseBody);
			// response is assigned before this call. If status is absent, getBoolean throws, but
			// response stays set and success stays false, so onPostExecute shows the reply's
			// message or the generic one.
			success = response.getBoolean("status");
		} catch (Exception e) {
			Log.d("ERROR_NET", String.valueOf(e.getMessage()));
			return ERROR;
		}

		return statusCode;
	}

	@Override
	public void onPostExecute(Object res) {
		super.onPostExecute(res);
		progress.dismiss();

		// This branches on response, not on res, so the returned status code or ERROR is never
		// consulted.
		if (response != null) {
			Log.d("JSON_LOGIN", responseBody);
			if (success) {
				try {
					JSONObject user = response.getJSONObject("user");
					// Every field except pic is required. A missing one throws before insertUser
					// runs, so nothing is stored and the generic error shows. optString lets pic
					// be absent.
					BradWill.userDao.insertUser(user.getString("user_id"), user.getString("name"),
							user.getString("email"), user.getString("phone"), user.optString("pic"),
							user.getString("api_token"), response.getString("access_token"));
					// MainActivity opens on top of the current screen, and this task does not
					// finish that screen.
					IntentHelper.navigate(this.context, MainActivity.class);
				} catch (JSONException e) {
					Log.d("JSON_LOGIN_EX", e.getMessage());
					Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Falls back to the generic message when the reply carries none.
				message = response.optString("message", AppConstants.MSG_GENERIC_ERROR);
				Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progress.setMessage("Working...");
		// The dialog cannot be dismissed with Back. onPostExecute is the only place that dismisses
		// it.
		progress.setCancelable(false);
		progress.show();
	}
}
