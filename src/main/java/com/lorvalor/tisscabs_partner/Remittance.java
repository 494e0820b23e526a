/*
 * Shows a remittance credits screen. onCreate binds the layout's views into public static fields.
 * onResume either starts a RemittanceReportTask with a progress view showing, or shows an offline
 * state with "N/A". Taps on the offline layout and the no-credits layout go to listener objects
 * built with this activity. Resuming stops the FloatingWindow service, and onStop starts it again
 * unless back or home cleared overlayServiceEnabled first. Without the draw-over-other-apps
 * permission, a dialog asks the user to enable it in system settings.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.IntentHelper;
import app.core.RemittanceOverlayPermissionListener;
import app.core.RemittanceRetryListener;
import app.core.RemittanceToggleListener;
import app.driver.RemittanceReportTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class Remittance extends q {

    /**
     * Set true on every resume and cleared by back, home and onStop itself. onStop starts the
     * floating window only while it is true, so leaving by back or home does not bring up the
     * overlay.
     */
    public boolean overlayServiceEnabled = true;

    public AlertDialog overlayDialog;
    /**
     * Public static like the view fields below, so code outside this class can reach them through
     * the class without an instance. Each onCreate overwrites them with the newest instance's
     * values: full screen width in pixels and wrap-content height.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static DisplayMetrics displayMetrics;
    public static TextView creditsText, zeroText;
    public static CoordinatorLayout container;
    public static RelativeLayout progressLayout, noInternetLayout, noCreditsLayout;
    public static LinearLayout creditContainer;
    public static LayoutInflater layoutInflater;

    /**
     * Builds a fresh dialog on each call and keeps it in overlayDialog; the positive button's
     * listener is given this activity. Called from onCreate and from onStop when drawing over
     * other apps is not allowed.
     */
    public final void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Remittance.this);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");
        builder.setPositiveButton("Open Settings", new RemittanceOverlayPermissionListener(Remittance.this));
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remitance);
        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Remittance");
        getSupportActionBar().a(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));
        layoutParams = new WindowManager.LayoutParams();
        displayMetrics = getResources().getDisplayMetrics();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        creditsText = findViewById(R.id.credits);
        zeroText = findViewById(R.id.zero);

        container = findViewById(R.id.container);
        progressLayout = findViewById(R.id.progressLayout);
        noInternetLayout = findViewById(R.id.noInternet);
        noCreditsLayout = findViewById(R.id.noCredits);
        creditContainer = findViewById(R.id.creditContainer);

        // Starts hidden until code outside onCreate shows it; the offline branch of onResume hides
        // it again.
        noCreditsLayout.setVisibility(View.GONE);

        noInternetLayout.setOnClickListener(new RemittanceRetryListener(Remittance.this));
        noCreditsLayout.setOnClickListener(new RemittanceToggleListener(Remittance.this));

        if (!BradWill.userDao.hasUser()) {
            IntentHelper.navigate(Remittance.this, Welcome.class);
        }

        // Checked on every creation, so the permission prompt reappears each time this screen is
        // opened without the permission.
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(Remittance.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no entries are put into the options menu.
        return true;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back clears the flag before finish so the onStop that follows does not start the
        // floating window; returning true skips the default back handling.
        if (code == KeyEvent.KEYCODE_BACK) {
            overlayServiceEnabled = false;
            finish();
            return true;
        } else
            return super.onKeyDown(code, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow clears the flag and finishes like back, but the event still goes
        // on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            overlayServiceEnabled = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the settings screen, so the credits are
        // fetched again each time. While online, the progress view stands in for both credit texts
        // until the task has run.
        if (BradWill.networkChecker.isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
            zeroText.setVisibility(View.GONE);
            creditsText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            new RemittanceReportTask(Remittance.this).execute();
        } else {
            // Offline: "N/A" replaces the credits and the retry layout is shown, whose click goes
            // to RemittanceRetryListener.
            zeroText.setVisibility(View.GONE);
            creditsText.setVisibility(View.VISIBLE);
            creditsText.setText("N/A");
            noInternetLayout.setVisibility(View.VISIBLE);
            noCreditsLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(Remittance.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
        try {
            // The flag is reset before stopping the service so the next onStop shows the overlay
            // again; any exception from stopService is swallowed so the resume still completes.
            overlayServiceEnabled = true;
            stopService(new Intent(Remittance.this, FloatingWindow.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Show the floating window while the screen is left in the background.
        if (overlayServiceEnabled) {
            overlayServiceEnabled = false;
            if (BradWill.alertHelper.canDrawOverlays()) {
                startService(new Intent(Remittance.this, FloatingWindow.class));
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(Remittance.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
            }
        }
    }
}
