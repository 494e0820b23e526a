/*
 * Sends the stored push token to driver/device on a worker thread, with the user's access token,
 * and stops itself once the call returns. The token's status is set to "1" only when the answer
 * carries a true status. A failed or refused call leaves the token inactive.
 */
package com.lorvalor.tisscabs_partner.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.data.DatabaseHelper;

import com.lorvalor.tisscabs_partner.BradWill;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers the stored push token with the backend and marks it active once accepted.
 */
public class registerDevice extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String fcmToken = BradWill.fcmTokenDao.getToken();
        final List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        data.add(new BasicNameValuePair("token", fcmToken));
        final String token = BradWill.userDao.getUserField(DatabaseHelper.columnUserAccessToken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = LocationBackgroundService.post("driver/device", token, data);
                // optBoolean gives false when status is absent, and post gives null on any
                // failure, so both count as a refusal.
                if (answer != null && answer.optBoolean("status")) {
                    // The update names the token that was sent, so a newer token stored in the
                    // meantime keeps its own status.
                    BradWill.fcmTokenDao.updateStatus(fcmToken, "1");
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
