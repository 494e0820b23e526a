/*
 * Saves the device's last known position in the local location table, then uploads every stored
 * location on a worker thread and stops itself. onStartCommand does the database reads and writes
 * on the calling thread and gives only the request to the new thread. The static post helper does
 * the HTTP call and JSON parse, and registerDevice uses it too.
 */
package com.lorvalor.tisscabs_partner.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import app.data.DatabaseHelper;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Stores the last location fix, uploads the stored locations with the driver's token, then stops.
 */
public class LocationBackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location fix = null;
        try {
            // GPS is tried first; the network provider's fix is used only when GPS has none.
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.d("LOCATION_ERROR", e.getMessage());
        }
        // With no fix nothing is inserted, but the upload below still sends the stored locations.
        if (fix != null) {
            BradWill.userDao.insertLocation(Double.toString(fix.getLatitude()),
                    Double.toString(fix.getLongitude()), Long.toString(fix.getTime()));
        }
        // The form and the access token are read here, before the thread starts, so the worker
        // only makes the network call.
        final List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        data.add(new BasicNameValuePair("locations", BradWill.userDao.getLocationsJson()));
        final String token = BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post("driver/location", token, data);
                // The result of post is ignored. stopSelf(startId) stops the service only if no
                // later start has come in since this one.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Posts the form to the backend with the bearer token. Returns the parsed answer, or null when
     * the request or the parse fails.
     */
    public static JSONObject post(String path, String token, List<NameValuePair> data) {
        try {
            // path is appended as it is, so it is relative to BASE_URL, as in BASE_URL +
            // "driver/location".
            HttpPost request = new HttpPost(AppConstants.BASE_URL + path);
            request.addHeader("Cache-Control", "no-cache");
            request.addHeader("Authorization", "Bearer " + token);
            request.setEntity(new UrlEncodedFormEntity(data));
            HttpResponse response = new DefaultHttpClient().execute(request);
            String body = EntityUtils.toString(response.getEntity());
            Log.d("POST_" + path, body);
            // A body that is not JSON throws here and ends in the catch, so callers get null for
            // both network and parse failures.
            return new JSONObject(body);
        } catch (Exception e) {
            // String.valueOf logs a null message as the text "null".
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return null;
        }
    }
}
