/*
 * Tells the server that the current ride has started (action 1) or ended (action 2), sending the
 * ride id and the stored access token, then updates MainActivity's static trip controls. The
 * constructor sets LoadingDialog's static text, onPreExecute shows the dialog, and doInBackground
 * posts the request and parses the reply into response and success. onPostExecute then dismisses
 * the dialog. On a start it hides Start and shows End. On an end it hides End, slides userLayout
 * away, clears isInTrip and rechecks the overlay permission.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;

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
import app.dialog.LoadingDialog;
import app.model.AppConstants;

// AsyncTask<Params,Progress,Result>
public class RideStatusUpdateTask extends AsyncTask {
	private static final String ERROR = "Error";
	public int connectTimeout = 100000, socketTimeout = 100000;
	/**
	 * 1 posts to ride/start and 2 posts to ride/end. The same value selects the UI changes in
	 * onPostExecute.
	 */
	public int action = 0;
	public q context;
	public HttpParams params;
	public static String statusCode, responseBody = "";
	public JSONObject response = null;
	public boolean success = false;
	public LoadingDialog progress = null;

	public static InputStream responseStream;
	public HttpPost request;

	//constructor
	public RideStatusUpdateTask(q context, int action) {
		this.context = context;
		params = new BasicHttpParams();

		this.action = action;
		progress = new LoadingDialog(this.context);
		// These are set after the dialog object exists but before show(), because LoadingDialog
		// reads them only in its onCreate. Any LoadingDialog shown later also gets this text until
		// something overwrites it.
		LoadingDialog.title = "Working...";
		LoadingDialog.message = "Submitting";
	}

	@SuppressLint("WrongThread")
    @Override
	public Object doInBackground(Object... params) {
		if (isCancelled()) {
			Log.d("JSON_HAIL", responseBody);
			return null;
		}
		//cancelled right after the first check
		if (isCancelled()) {
			publishProgress(3);
			Log.d("JSON_HAIL", responseBody);
			return null;
		}

		try {
			HttpConnectionParams.setConnectionTimeout(this.params, connectTimeout);
			HttpConnectionParams.setSoTimeout(this.params, socketTimeout);

			HttpClient client = new DefaultHttpClient(this.params);
			//make post request to remote server

			List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
			
			// Both ride ids are checked. When RideCheckTask and RideStatusTask each hold one, two
			// rideID pairs are sent, the RideCheckTask one first.
			if (RideCheckTask.rideId != null) {
				postData.add(new BasicNameValuePair("rideID", RideCheckTask.rideId));//for online
			}
			if (RideStatusTask.rideId != null) {
				postData.add(new BasicNameValuePair("rideID", RideStatusTask.rideId));//for offline
			}
			if (action == 1) {
				request = new HttpPost(AppConstants.BASE_URL + "ride/start");//add end point
			} else if (action == 2) {
                request = new HttpPost(AppConstants.BASE_URL + "ride/end");//add end point
			}

			request.addHeader("Cache-Control", "no-cache");
			// The bearer token is read on this worker thread from the stored user, through the
			// access-token column.
			request.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
			
			request.setEntity(new UrlEncodedFormEntity(postData));
			HttpResponse httpResponse = client.execute(request);
			statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			// Non-200 answers other than 504 are still read and parsed, so the server's status
			// field decides the outcome.
			if (Integer.parseInt(statusCode) != 200) {
				if (Integer.parseInt(statusCode) == 504) {
					client.getConnectionManager().shutdown();
					Log.d("ERROR_NET", "ERROR0");
					return ERROR;
				}
			}
			Log.d("CODE", statusCode);
			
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
			// Decodes one character per byte and appends a newline to each line.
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
			response = new JSONObject(responseBody);
			// A reply without status keeps response set and success false. onPostExecute treats
			// that like a refusal and shows the generic error.
			success = response.getBoolean("status");
		} catch (JSONException e) {
			Log.d("ERROR_NET", e.getMessage());
			return ERROR;
		}

		// A cancel that arrives during the request returns null. AsyncTask then calls onCancelled
		// instead of onPostExecute, so the dialog and the buttons stay as they are.
		if (isCancelled()) {
			publishProgress(3);
			Log.d("JSON_HAIL", responseBody);
			return null;
		}

		return statusCode;
	}

    @Override
	public void onPostExecute(Object res) {
		super.onPostExecute(res);
		progress.dismiss();
		
		if (response != null) {
			// Set whenever a reply was parsed, including a refusal.
			MainActivity.shouldDrawRoute = true;
			if (success) {
				// Accept and Reject are hidden for both actions.
				MainActivity.acceptButton.setVisibility(View.GONE);
				MainActivity.rejectButton.setVisibility(View.GONE);

				if (action == 1) {
					MainActivity.startTripButton.setVisibility(View.GONE);
					MainActivity.endTripButton.setVisibility(View.VISIBLE);
				} else if (action == 2) {
					MainActivity.endTripButton.setVisibility(View.GONE);

					Animation slideDown = AnimationUtils.loadAnimation(this.context, R.anim.slide_down);
					MainActivity.userLayout.startAnimation(slideDown);
					MainActivity.userLayout.setVisibility(View.GONE);
					MainActivity.isInTrip = false;
					// Goes through the checker held by MainActivity, which shows the overlay
					// dialog only if the permission is missing.
					MainActivity.overlayPermissionChecker.check();
				}
			} else {
				Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progress.show();
	}
}
