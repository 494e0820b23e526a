/*
 * Lists past trips. When online, onCreate and a tap on the noTrips layout start a
 * TripHistoryFetchTask. When offline, the list container is hidden and the noTrips layout shows an
 * offline message, and that layout doubles as the retry button. Resuming stops the FloatingWindow
 * service, and stopping starts it again while overlayServiceEnabled is still set. A dialog asks
 * for the draw-over-other-apps permission when it is missing.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.TripsHistoryOverlayPermissionListener;
import app.partner.ui.tasks.TripHistoryFetchTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class TripsHistory extends q implements View.OnClickListener {


    /**
     * Static here, so one flag is shared by every TripsHistory instance: a resume, back or home on
     * any of them changes what the next onStop of any of them does.
     */
    public static boolean overlayServiceEnabled = true;

    /**
     * Public static views filled by onCreate, so code outside this class can reach them without an
     * instance; each onCreate overwrites them.
     */
    public static RelativeLayout noTripsLayout;
    public static TextView messageText;
    public static LinearLayout container;
    public static LayoutInflater layoutInflater;

    public AlertDialog overlayDialog;

    /**
     * Builds a new dialog per call and keeps it in overlayDialog; used from onCreate and from
     * onStop when the overlay permission is missing.
     */
    public final void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripsHistory.this);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");
        builder.setPositiveButton("Open Settings", new TripsHistoryOverlayPermissionListener(TripsHistory.this));
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The noTrips layout is the retry target. When online, the fetch starts and this method
        // changes no visibility itself.
        if (view.getId() == R.id.noTrips) {
            if (BradWill.networkChecker.isOnline()) {
                new TripHistoryFetchTask(TripsHistory.this).execute();
            } else {
                // Offline repeats the state onCreate shows, with the message rewritten.
                container.setVisibility(View.GONE);
                noTripsLayout.setVisibility(View.VISIBLE);
                messageText.setText("You seem to be offline. Click to retry.");
                Toast.makeText(TripsHistory.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_history);
        getSupportActionBar().c(true);
        getSupportActionBar().a("History");
        getSupportActionBar().a(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));
        container = findViewById(R.id.container);
        noTripsLayout = findViewById(R.id.noTrips);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        messageText = findViewById(R.id.message);


        noTripsLayout.setOnClickListener(TripsHistory.this);

        if (BradWill.networkChecker.isOnline()) {
            new TripHistoryFetchTask(TripsHistory.this).execute();
        } else {
            container.setVisibility(View.GONE);
            noTripsLayout.setVisibility(View.VISIBLE);
            messageText.setText("You seem to be offline. Click to retry.");
            Toast.makeText(TripsHistory.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
        // Checked on every creation, so the prompt returns each time the screen opens without the
        // permission.
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(TripsHistory.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Clearing the shared flag before finish keeps the following onStop from starting the
            // floating window.
            overlayServiceEnabled = false;
            finish();
            return true;
        } else
            return super.onKeyDown(code, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Stops the service before clearing the flag, inside one try block. If stopService
            // throws, the flag is left as it was and finish still runs.
            try {
                stopService(new Intent(TripsHistory.this, FloatingWindow.class));
                overlayServiceEnabled = false;
            } catch (Exception e) {
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared flag and stops any running floating window, ignoring any exception.
        try {
            overlayServiceEnabled = true;
            stopService(new Intent(TripsHistory.this, FloatingWindow.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared before starting the service, so repeated stops without a resume in
        // between start it once.
        if (overlayServiceEnabled) {
            overlayServiceEnabled = false;
            if (BradWill.alertHelper.canDrawOverlays()) {
                startService(new Intent(TripsHistory.this, FloatingWindow.class));
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(TripsHistory.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
            }
        }
    }
}
