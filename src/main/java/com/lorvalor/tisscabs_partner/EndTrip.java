/*
 * Screen shown when a trip ends: it displays the fare and time taken that RideCheckTask or
 * RideStatusTask left in static fields, stops MainActivity's location polling, and runs
 * CloseTripTask when the end button is tapped while online. It shares About's overlay-permission
 * dialog and its isActive lifecycle with FloatingWindow, but back sends the user to the home
 * screen instead of finishing.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.CloseTripTask;
import app.driver.RideCheckTask;
import app.driver.RideStatusTask;
import app.core.EndTripOverlayPermissionListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class EndTrip extends q implements View.OnClickListener {

    public static boolean isActive = true;
    public TextView amountView;
    public TextView timeView;
    public Button endButton;
    public AlertDialog permissionDialog;

    public final void showOverlayPermissionDialog() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Screen Overlay Permission Needed");
        alertBuilder.setMessage("Enable 'Display over other apps' from System Settings.");
        alertBuilder.setPositiveButton("Open Settings", new EndTripOverlayPermissionListener(this));
        permissionDialog = alertBuilder.create();
        permissionDialog.show();
    }

    public void onClick(View view) {
        // Offline taps only show a toast; each online tap starts a new CloseTripTask, so two taps
        // run two tasks.
        if (view.getId() == R.id.end) {
            if (BradWill.networkChecker.isOnline()) {
                new CloseTripTask(this).execute();
            } else {
                Toast.makeText(EndTrip.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_trip);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));

        amountView = findViewById(R.id.amount);
        timeView = findViewById(R.id.time);
        endButton = findViewById(R.id.end);

        // Each pair is used only when both values are set; RideStatusTask is applied second, so it
        // wins when both pairs are present, and with neither the views keep their layout text.
        if (RideCheckTask.finalTotal != null && RideCheckTask.timeTaken != null) {
            amountView.setText(RideCheckTask.finalTotal);
            timeView.setText(RideCheckTask.timeTaken);
        }
        if (RideStatusTask.finalTotal != null && RideStatusTask.timeTaken != null) {
            amountView.setText(RideStatusTask.finalTotal);
            timeView.setText(RideStatusTask.timeTaken);
        }
        // Removing the poller's pending callbacks from MainActivity.handler stops location polling
        // now that the trip is over; the null check covers a poller that was never created.
        if (MainActivity.locationPoller != null) {
            MainActivity.handler.removeCallbacks(MainActivity.locationPoller);
        }
        endButton.setOnClickListener(this);

        //floating window
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(EndTrip.this,
                    AppConstants.MSG_OVERLAY_PERMISSION,
                    Toast.LENGTH_LONG).show();
        }
    }

    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                isActive = false;
                // Back opens the home screen without finishing, so this activity stays in its
                // task; the cleared flag keeps onStop from starting the floating window.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    public void onResume() {
        super.onResume();
        // Any exception from stopService is swallowed so resuming never fails here.
        try {
            isActive = true;
            Intent i = new Intent(EndTrip.this, FloatingWindow.class);
            stopService(i);
        } catch (Exception e) {

        }
    }

    public void onStop() {
        super.onStop();
        // Set only when the screen was left some way other than back, such as another app coming
        // to the front; clearing it makes repeat onStop calls do nothing until onResume.
        if (isActive) {
            isActive = false;
            if (BradWill.alertHelper.canDrawOverlays()) {
                Intent i = new Intent(EndTrip.this, FloatingWindow.class);
                startService(i);
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(EndTrip.this,
                        AppConstants.MSG_OVERLAY_PERMISSION,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
