/*
 * Shows one trip's amount, pickup and destination. onCreate reads the ride id from the launch
 * intent and, when online and the id is present, starts a RideDetailsTask for it. Otherwise it
 * shows an error toast or the offline layout, whose click retries through onClick. The same
 * creation also checks the phone-call permission and the draw-over-other-apps permission. onResume
 * stops the FloatingWindow service, and onStop starts it again unless back or home cleared
 * overlayServiceEnabled first.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;
import a.g.a.c_2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.IntentHelper;
import app.core.TripDetailsOverlayPermissionListener;
import app.driver.RideDetailsTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class TripDetails extends q implements View.OnClickListener {

    /**
     * Set in onCreate to the intent that started this activity, and null before that.
     */
    public Intent launchIntent = null;
    /**
     * True after each resume; back, home and onStop clear it, and onStop starts the floating
     * window only while it is set.
     */
    public boolean overlayServiceEnabled = true;

    public AlertDialog overlayDialog;

    /**
     * Public static so code outside this class can reach these views and values without an
     * instance. Each onCreate replaces them, so they refer to the most recently created
     * TripDetails.
     */
    public static TextView amountText, pickupText, destinationText;
    public static LinearLayout mainContainer;
    public static RelativeLayout noInternetLayout;
    /**
     * Ride id taken from the launch intent. It is null when the extra is missing, and then
     * onCreate starts no fetch.
     */
    public static String rideIdExtra;
    public static WindowManager.LayoutParams layoutParams;
    public static DisplayMetrics displayMetrics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_details);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Trip Details");
        mainContainer = findViewById(R.id.mainContainer);
        noInternetLayout = findViewById(R.id.noInternet);
        amountText = findViewById(R.id.amount);
        pickupText = findViewById(R.id.pickup);
        destinationText = findViewById(R.id.destination);
        launchIntent = getIntent();
        rideIdExtra = launchIntent.getStringExtra(AppConstants.EXTRA_RIDE_ID);
        // Width is set to the screen width in pixels and height to wrap content.
        layoutParams = new WindowManager.LayoutParams();
        displayMetrics = getResources().getDisplayMetrics();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!BradWill.userDao.hasUser()) {
            IntentHelper.navigate(TripDetails.this, Welcome.class);
        }
        // This activity handles the retry tap itself in onClick.
        noInternetLayout.setOnClickListener(TripDetails.this);

        if (BradWill.networkChecker.isOnline()) {
            mainContainer.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            // Online without a ride id, only an error toast appears; the details container is
            // shown but nothing is loaded into it.
            if(rideIdExtra != null) {
                new RideDetailsTask(TripDetails.this, rideIdExtra).execute();
            } else {
                Toast.makeText(TripDetails.this, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            }
        } else {
            mainContainer.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(TripDetails.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
        // Ask for the call permission when it has not been granted yet.
        String[] permissions = {
                Manifest.permission.CALL_PHONE
        };
        boolean isPermissionEnabled = true;
        // Below Android M the runtime check is skipped and the flag stays true, so no request is
        // made. From M on, the loop stops at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (a.g.b.a_2.a(TripDetails.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isPermissionEnabled = false;
                    break;
                }
            }
        }
        if (!isPermissionEnabled) {
            // Called with the whole list and request code 1.
            c_2.a(TripDetails.this, permissions, 1);
        }
        // Runs after the call-permission step, so both prompts can appear during the same
        // creation.
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(TripDetails.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new dialog per call and stores it in overlayDialog; used from onCreate and onStop
     * when the overlay permission is missing.
     */
    public final void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripDetails.this);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");
        builder.setPositiveButton("Open Settings", new TripDetailsOverlayPermissionListener(TripDetails.this));
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    @Override
    public void onClick(View view) {
        // A retry tap online shows the details container and fetches the ride again.
        if (view.getId() == R.id.noInternet) {
            // The fetch reuses the ride id read in onCreate.
            if (BradWill.networkChecker.isOnline()) {
                mainContainer.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                new RideDetailsTask(TripDetails.this, rideIdExtra).execute();
            } else {
                mainContainer.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                Toast.makeText(TripDetails.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Clearing the flag before finish keeps the following onStop from starting the floating
        // window; returning true consumes the key.
        if (code == KeyEvent.KEYCODE_BACK) {
            overlayServiceEnabled = false;
            finish();
            return true;
        } else
            return super.onKeyDown(code, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow: the same flag clearing and finish as back, after which the superclass still
        // sees the item.
        if (item.getItemId() == android.R.id.home) {
            overlayServiceEnabled = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the overlay state changes here; the details are fetched in onCreate and on retry.
        // Exceptions from stopService are ignored.
        try {
            overlayServiceEnabled = true;
            stopService(new Intent(TripDetails.this, FloatingWindow.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared before acting, so a second onStop without a resume in between does
        // nothing.
        if (overlayServiceEnabled) {
            overlayServiceEnabled = false;
            if (BradWill.alertHelper.canDrawOverlays()) {
                startService(new Intent(TripDetails.this, FloatingWindow.class));
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(TripDetails.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
            }
        }
    }
}
