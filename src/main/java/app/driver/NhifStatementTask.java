/*
 * Loads the driver's statement from driver/nhif/statement while NHIF.progressLayout is visible,
 * then fills the NHIF screen: one row per statement entry in NHIF.creditContainer, the active
 * amount in creditsView, and a national ID line. doInBackground makes the same kind of authorised
 * GET and parse as the driver status tasks. Here, though, body, status, json and statusCode belong
 * to each instance, so separate runs do not share results; of the fields, only content is static.
 * onPostExecute hides the progress layout, builds the screen only when parsing succeeded and
 * status is true, and otherwise shows a generic error toast.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.NHIF;
import com.lorvalor.tisscabs_partner.R;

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
import app.history.EmptyClickListenerC;
import app.history.TripsHistoryHolder;
import app.model.AppConstants;
import app.data.DatabaseHelper;

public class NhifStatementTask extends AsyncTask {
	public HttpParams params;  
	public static InputStream content; 
	/**
	 * These defaults (false, empty, null) mean that a run failing before the parse leaves json
	 * null, which onPostExecute treats as failure.
	 */
	public boolean status = false;
	public int connectTimeout = 100000;
	public int socketTimeout = 100000;
	public String body = "";
	public String statusCode;
	public q context;
	public JSONObject json = null;
	
	public NhifStatementTask(q context){
		this.context = context;
		params = new BasicHttpParams();
	}
		
    @Override
    public void onPreExecute(){
    	super.onPreExecute();
    	// progressLayout and the other views used here are static fields on NHIF, so that screen
    	// must have set them before this task runs.
    	NHIF.progressLayout.setVisibility(View.VISIBLE);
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
				// The number of entries requested is fixed at 10 in the query string.
				HttpGet get = new HttpGet(AppConstants.BASE_URL + "driver/nhif/statement?limit=10");
				
				HttpConnectionParams.setConnectionTimeout(params, connectTimeout);  
	            HttpConnectionParams.setSoTimeout(params, socketTimeout);
	            DefaultHttpClient client = new DefaultHttpClient(params); 
	            
				get.addHeader("Cache-Control", "no-cache");
				get.addHeader("Authorization", "Bearer " + BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken));
										    
			    response = client.execute(get);
			
				StatusLine statusLine = response.getStatusLine();
				
				int sCode = statusLine.getStatusCode();
				statusCode = String.valueOf(sCode);
				
				// Only 504 aborts here; any other code goes on to have its body read and parsed.
				if(statusCode.equals("200")) {
					error = false;
				}else if(statusCode.equals("504")) {
					error = true;	
				}else {
					error = false;
				}
				
				if(error) {
					
					// The connection manager is shut down on this early return only.
					client.getConnectionManager().shutdown();
					
					s = "ERROR0";
					
					Log.d("ERROR_NET", s);
					
					return "Error";
				}
				
				Log.d("CODE", statusCode);
	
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
					  // The body is decoded as ISO-8859-1 with an 8-character buffer, and a
					  // newline is appended after each line.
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
					 // Besides status, the object must carry statement, active_amount and
					 // nationalID, which onPostExecute reads.
					 json = new JSONObject(body);
					 
					 status = json.getBoolean("status");
					 
				  }catch(JSONException e){ 
					  s = e.getMessage();
					  error = true;
				  }
			  }
			  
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

	@Override
	public void onPostExecute(Object statusCode){   
        super.onPostExecute(statusCode);
		// Hidden before any result check, so the progress view clears on success and on failure.
		NHIF.progressLayout.setVisibility(View.GONE);
		if(json!=null){
			Log.d("NHIF_STATEMENT", body);
			if(status){
				TripsHistoryHolder holder = new TripsHistoryHolder(context);
				JSONObject json = this.json;
				LinearLayout layout = NHIF.creditContainer;
				LayoutInflater inflater = NHIF.layoutInflater;
				layout.removeAllViews();
				
				if(json!=null){
					layout.removeAllViews();
					// The container starts hidden and becomes visible only if statement has
					// entries. With an empty array it stays hidden and holds only the closing
					// spacer.
					layout.setVisibility(View.GONE);
					try {
						holder.trips = json.getJSONArray("statement");

						if(holder.trips.length()>0){
							layout.setVisibility(View.VISIBLE);
							// Each entry adds two children, the row and a spacer with a minimum
							// height of 15 px. For two entries the container ends up as row,
							// spacer, row, spacer, then the 5 px spacer: five children.
							for(int i = 0; i < holder.trips.length(); i++){
					    		View entry = inflater.inflate(R.layout.transaction_entry_layout, null);
				
					    		TextView nameView = entry.findViewById(R.id.name);
								TextView typeView = entry.findViewById(R.id.type);
					    		TextView amountView = entry.findViewById(R.id.amount);
					    		
					    		// month is shown in the view with id type, and the entry's status
					    		// in the view with id name.
					    		typeView.setText(holder.trips.getJSONObject(i).getString("month"));
					    		nameView.setText(holder.trips.getJSONObject(i).getString("status"));
					    		amountView.setText(holder.trips.getJSONObject(i).getString("amount"));
					    		
					    		layout.addView(entry);
					    		
					    		View divider = new View(holder.activity);
					    		divider.setMinimumHeight(15);
					    		layout.addView(divider);
					    		
								entry.setOnClickListener(new EmptyClickListenerC(holder));
					        }
						}else{
				    		layout.removeAllViews();
				    	}
					} catch (JSONException e) {
						Toast.makeText(holder.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
					// Added after the try, so the closing spacer is present even when building the
					// rows failed.
					View divider = new View(holder.activity);
					divider.setMinimumHeight(5);
					layout.addView(divider);	
				}else{
					Toast.makeText(holder.activity, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
				}
				
				
				try {
					// Runs even if the rows failed. A JSON error in this block is only printed,
					// and the remaining lines of the block are skipped, including making
					// creditsView visible.
					NHIF.creditsView.setText(json.getString("active_amount"));
					// Comparing with JSONObject.NULL separates an explicit null from a value:
					// {"nationalID":null} shows N/A, while a missing key makes get throw and skips
					// the rest of this block.
					if(json.get("nationalID")!=JSONObject.NULL){
						NHIF.nationalIdView.setText("National ID: "+json.getString("nationalID"));
					}else{
						NHIF.nationalIdView.setText("National ID: N/A");
					}
					NHIF.creditsView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning here is what skips the generic error toast at the end. A parsed body
				// with status false falls through to that toast and leaves creditsView unchanged.
				return;
			}
		}else{
			// Only a run without parsed JSON resets creditsView to N/A before the toast.
			NHIF.creditsView.setText("N/A");
		}
		Toast.makeText(context, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
	}
}
