/*
 * Shows a loading dialog while it fetches the driver's state from driver/status, then dismisses
 * the dialog and switches MainActivity between its online and offline layouts. The constructor
 * builds the dialog and sets its title and message, and onPreExecute clears json and shows the
 * dialog. doInBackground performs the authorised GET, reads the body and parses it into static
 * fields, and onPostExecute applies them. Because body, json, status and statusCode are static,
 * every DriverStatusTask shares them, and onPostExecute uses the static values rather than the
 * code passed in.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import a.b.a.q;
import app.dialog.LoadingDialog;
import app.model.AppConstants;
import app.data.DatabaseHelper;

/**
 * Fetches the driver's status from driver/status while a progress dialog is shown. It then toggles
 * the online/offline layouts on MainActivity, and when checkAfter is set it starts a
 * RideCheckTask.
 */
public class DriverStatusTask extends AsyncTask {
	/**
	 * Built in the constructor; the timeouts are written into it on each doInBackground call,
	 * right before the client is created from it.
	 */
	public HttpParams params;  
	public static InputStream content; 
	public static boolean status;
	/**
	 * Values are milliseconds, so each timeout is 100 seconds.
	 */
	public int connectTimeout = 100000;
	public int socketTimeout = 100000;
	public static String body;
	public static String statusCode;
	/**
	 * One dialog per task: shown in onPreExecute and dismissed as the first step of onPostExecute.
	 */
	public LoadingDialog dialog = null;
	public q context;
	public static JSONObject json;
	public boolean checkAfter = false;
	
	public DriverStatusTask(q context, boolean checkAfter){
		this.context = context;
		params = new BasicHttpParams();
		dialog = new LoadingDialog(context);
		// These are static fields, so they are shared by every LoadingDialog rather than set on
		// this dialog alone.
		LoadingDialog.title = "Working...";
		LoadingDialog.message = "Checking status";
		this.checkAfter = checkAfter;
	}
		
    @Override
    public void onPreExecute(){
    	super.onPreExecute();
    	// Cleared so that a failed run leaves it null and applies no status.
    	json = null;
        dialog.show();
    }

	@SuppressLint("WrongThread")
	@Override
	public Object doInBackground(Object... args) {
		if(!isCancelled()){
		   if(!isCancelled()){
			  boolean error = false;
			  String s = "ERROR";
			  HttpResponse response;
			  try {  
				HttpGet get = new HttpGet(AppConstants.BASE_URL + "driver/status");
				
				HttpConnectionParams.setConnectionTimeout(params, connectTimeout);  
	            HttpConnectionParams.setSoTimeout(params, socketTimeout);
	            DefaultHttpClient client = new DefaultHttpClient(params); 
	            
				get.addHeader("Cache-Control", "no-cache");
				// The access token is looked up on the background thread at request time, not when
				// the task is constructed.
				get.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
										    
			    response = client.execute(get);
			
				StatusLine statusLine = response.getStatusLine();
				
				int sCode = statusLine.getStatusCode();
				statusCode = String.valueOf(sCode);
				
				// Only a 504 stops the run here. Any other code, 200 or an error such as 403,
				// still has its body read and must then parse as JSON with a status key to
				// succeed.
				if(statusCode.equals("200")) {
					error = false;
				}else if(statusCode.equals("504")) {
					error = true;	
				}else {
					error = false;
				}
				
				if(error) {
					
					// Shutting down the connection manager happens only on this 504 path.
					client.getConnectionManager().shutdown();
					
					s = "ERROR0";
					
					Log.d("ERROR_NET", s);
					
					return "Error";
				}
				
				Log.d("CODE", statusCode);
	
				// The stream goes into the static content field so that the separate read block
				// below can use it once this try has ended.
				content = response.getEntity().getContent();
			
				s = "ERROR5";
			  
			  }catch (UnsupportedEncodingException e) { 
				 s = "ERROR1";
				 error = true;
			  }catch (ClientProtocolException e) { 
				 s = "ERROR2";
				 error = true;
			  } catch (IOException e) { 
			     s = e.getMessage(); 
			     error = true;
			  } catch (Exception e) {  
			     s = e.getMessage();
			     error = true;
			  } 
			  
			  if(!error) {
				  BufferedReader reader;
				  try {
					  // Decoded as ISO-8859-1 with an 8-character buffer. readLine drops line
					  // endings and the loop adds a newline after each line, including the last.
					  reader = new BufferedReader(new InputStreamReader(content, "iso-8859-1"), 8);
					  StringBuilder sb = new StringBuilder();
					  String line = null;
					  
					  while ((line = reader.readLine()) != null) {
						  sb.append(line + "\n");
					  }
					  
					  content.close();
					  
					  body = sb.toString();
				  } catch (Exception exception) {
					  error = true;
				  }
			  }
			  
			  if(!error) {
				  try{
					 // If getBoolean throws, the JSONException is caught below, s takes its
					 // message, and the run returns Error.
					 json = new JSONObject(body);
					 
					 status = json.getBoolean("status");
					 
				  }catch(JSONException e){ 
					  s = e.getMessage();
					  error = true;
				  }
			  }
			  
			  // The result is Error on any failure, the status code as text such as 200 on
			  // success, or null when cancelled.
			  if(error) {
				  Log.d("ERROR_NET", String.valueOf(s));
				  
				  return "Error";
			  }
		      
		      if(isCancelled()){
		         publishProgress(3);
		      }else{
		         return statusCode;
		      }
           }else{
		      publishProgress(3);
           }
		}
				
	    return null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onPostExecute(Object statusCode){   
        super.onPostExecute(statusCode);
		// Dismissed before any result is checked, so a failed request still clears the dialog.
		dialog.dismiss();
		// json is cleared in onPreExecute and assigned only on a successful parse, so a failed run
		// leaves the layouts as they are.
		if(json!=null){
			Log.d("DRIVER_STATUS", body);
			// Example: a body of {"status":false} hides onlineLayout and shows offlineLayout.
			if(status){
				MainActivity.onlineLayout.setVisibility(View.VISIBLE);
				MainActivity.offlineLayout.setVisibility(View.GONE);
			}else{
				MainActivity.onlineLayout.setVisibility(View.GONE);
				MainActivity.offlineLayout.setVisibility(View.VISIBLE);
			}	
		}
		
		if(checkAfter) {
			if (BradWill.networkChecker.isLocationEnabled()) {
				// Unlike the check variant, the follow-up started here is RideCheckTask, given the
				// same context.
				new RideCheckTask(context).execute();
			}else {
				Toast.makeText(context, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
