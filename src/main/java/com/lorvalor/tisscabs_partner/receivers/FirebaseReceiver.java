/*
 * Runs a new FloatingRideTask, built with the receiving context, for every broadcast this receiver
 * gets; the intent's contents are never read.
 */
package com.lorvalor.tisscabs_partner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.driver.FloatingRideTask;

/**
 * Runs the ride check when a push broadcast arrives.
 */
public class FirebaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new FloatingRideTask(context).execute();
    }
}
