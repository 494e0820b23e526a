/*
 * Fetches the driver's online state from driver/status in the background and, on the main thread,
 * sets MainActivity's online and offline layouts to match, without showing any dialog.
 * onPreExecute clears the shared json, doInBackground performs the authorised GET and parses the
 * body, and onPostExecute reads the static results. body, json, status and statusCode are static,
 * so every FloatingDriverStatusTask shares one copy of them. When checkAfter is true, a
 * FloatingRideTask is started afterwards, provided the location check passes.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.model.AppConstants;
import app.data.DatabaseHelper;

/**
 * Same status request with no dialog, taking a plain Context instead of q. When checkAfter is set
 * it starts a FloatingRideTask afterwards.
 */
public class FloatingDriverStatusTask extends AsyncTask {
	/**
	 * Filled with the connect and socket timeouts on each run, just before the client is
	 * constructed from it.
	 */
	public HttpParams params;  
	public static InputStream content; 
	public static boolean status;
	/**
	 * Milliseconds: 100000 gives 100 seconds for each of the connect and read timeouts.
	 */
	public int connectTimeout = 100000;
	public int socketTimeout = 100000;
	public static String body;
	public static String statusCode;
	public Context context;
	public static JSONObject json;
	public boolean checkAfter = false;
	
	/**
	 * Any Context is accepted; it is used for the toast and is passed on to FloatingRideTask.
	 */
	public FloatingDriverStatusTask(Context context, boolean checkAfter){
		this.context = context;
		params = new BasicHttpParams();
		this.checkAfter = checkAfter;
	}
		
    @Override
    public void onPreExecute(){
    	super.onPreExecute();
    	// Cleared so that a failed run leaves it null and applies no status.
    	json = null;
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
				// The token is read from the user record on each request, so the header always
				// carries the value stored at that moment.
				get.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
										    
			    response = client.execute(get);
			
				StatusLine statusLine = response.getStatusLine();
				
				int sCode = statusLine.getStatusCode();
				statusCode = String.valueOf(sCode);
				
				// 504 is the only status treated as a failure at this point; a 404 response, for
				// instance, still reaches the body and JSON steps.
				if(statusCode.equals("200")) {
					error = false;
				}else if(statusCode.equals("504")) {
					error = true;	
				}else {
					error = false;
				}
				
				if(error) {
					
					// Only the 504 branch shuts down the client's connection manager before
					// returning.
					client.getConnectionManager().shutdown();
					
					s = "ERROR0";
					
					Log.d("ERROR_NET", s);
					
					return "Error";
				}
				
				Log.d("CODE", statusCode);
	
				// Stored in the static content field for the read block that follows outside this
				// try.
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
					  // The body is read line by line as ISO-8859-1, with a newline re-added after
					  // each line, so a body ending without a newline gains one.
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
					 // Parsing succeeds only if the body is a JSON object whose status getBoolean
					 // can read; otherwise the run returns Error.
					 json = new JSONObject(body);
					 
					 status = json.getBoolean("status");
					 
				  }catch(JSONException e){ 
					  s = e.getMessage();
					  error = true;
				  }
			  }
			  
			  // Every failure path returns Error and a success returns the code text, such as 200.
			  // onPostExecute decides only from json and the static fields, not from this value.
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
		if(json!=null){
			// A separate log tag marks output from this variant.
			Log.d("DRIVER_STATUS_FLOATING", body);
			// The layouts are toggled as a pair, so status true leaves onlineLayout visible and
			// offlineLayout gone.
			if(status){
				MainActivity.onlineLayout.setVisibility(View.VISIBLE);
				MainActivity.offlineLayout.setVisibility(View.GONE);
			}else{
				MainActivity.onlineLayout.setVisibility(View.GONE);
				MainActivity.offlineLayout.setVisibility(View.VISIBLE);
			}	
		}
		
		if(checkAfter) {
			// The location check runs only when checkAfter is true; otherwise the task ends after
			// updating the layouts.
			if (BradWill.networkChecker.isLocationEnabled()) {
				new FloatingRideTask(context).execute();
			}else {
				Toast.makeText(context, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
