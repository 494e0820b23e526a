/*
 * Shows an amount and lets the user open a payment dialog. onCreate binds views into public static
 * fields and wires the withdraw button to onClick, which shows a PaymentDialog. onResume either
 * starts a WithdrawStatsTask with a progress view showing, or shows "N/A" and the offline layout.
 * Taps on the offline and no-credits layouts go to listener objects built with this activity.
 * Resuming stops the FloatingWindow service, and onStop starts it again unless back or home
 * cleared overlayServiceEnabled.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.app.AlertDialog;
import android.app.Dialog;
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
import app.driver.WithdrawStatsTask;
import app.dialog.PaymentDialog;
import app.core.WithdrawalsFetchListener;
import app.core.WithdrawalsToggleListener;
import app.core.WithdrawalsOverlayPermissionListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class Withdrawals extends q implements View.OnClickListener {

    /**
     * True after each resume; back, home and onStop clear it, and onStop starts the floating
     * window only while it is set.
     */
    public boolean overlayServiceEnabled = true;

    public AlertDialog overlayDialog;
    /**
     * Filled in onCreate with the screen width in pixels and wrap-content height, then reused on
     * every withdraw tap as the attributes object for the payment dialog's window.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static DisplayMetrics displayMetrics;
    /**
     * Public static so code outside this class can reach these views without an instance; each
     * onCreate overwrites them.
     */
    public static TextView amountText;
    public static CoordinatorLayout container;
    public static RelativeLayout progressLayout, noInternetLayout, noCreditsLayout;
    public static LinearLayout creditContainer, withdrawButton;
    public static LayoutInflater layoutInflater;

    /**
     * Builds a new dialog per call and keeps it in overlayDialog; used from onCreate and from
     * onStop when the overlay permission is missing.
     */
    public final void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Withdrawals.this);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");
        builder.setPositiveButton("Open Settings", new WithdrawalsOverlayPermissionListener(Withdrawals.this));
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the withdraw view is handled here; the other clickable layouts have their own
        // listeners.
        if (view.getId() == R.id.withdraw) {
            Dialog dialog = new PaymentDialog(Withdrawals.this);
            // The dialog window's current attributes are copied into the shared layoutParams,
            // which are then set back on the window, so the shared object changes on each tap.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            dialog.getWindow().setAttributes(layoutParams);
            // Half dim behind the dialog and a transparent window background. Because it is not
            // cancelable, back and outside touches do not close it.
            dialog.getWindow().setDimAmount(0.5f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals);
        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Withdrawals");
        getSupportActionBar().a(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));
        layoutParams = new WindowManager.LayoutParams();
        displayMetrics = getResources().getDisplayMetrics();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        amountText = findViewById(R.id.amount);

        container = findViewById(R.id.container);
        progressLayout = findViewById(R.id.progressLayout);
        noInternetLayout = findViewById(R.id.noInternet);
        noCreditsLayout = findViewById(R.id.noCredits);
        creditContainer = findViewById(R.id.creditContainer);
        withdrawButton = findViewById(R.id.withdraw);

        // Starts hidden; the offline branch of onResume hides it again.
        noCreditsLayout.setVisibility(View.GONE);

        // This activity handles the withdraw tap itself in onClick.
        withdrawButton.setOnClickListener(this);
        noInternetLayout.setOnClickListener(new WithdrawalsFetchListener(Withdrawals.this));
        noCreditsLayout.setOnClickListener(new WithdrawalsToggleListener(Withdrawals.this));

        if (!BradWill.userDao.hasUser()) {
            IntentHelper.navigate(Withdrawals.this, Welcome.class);
        }

        // Checked on every creation, so the permission prompt reappears each time this screen is
        // opened without the permission.
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(Withdrawals.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no entries are put into the options menu.
        return true;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Clearing the flag before finish keeps the following onStop from starting the
            // floating window; returning true consumes the key.
            overlayServiceEnabled = false;
            finish();
            return true;
        } else
            return super.onKeyDown(code, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up arrow: the same flag clearing and finish as back, then the superclass still sees
            // the item.
            overlayServiceEnabled = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the settings screen, so the amount is
        // fetched again each time. The progress view replaces the amount text until the task has
        // run.
        if (BradWill.networkChecker.isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // The range runs from the helper's value for seven days ago to its current date.
            new WithdrawStatsTask(Withdrawals.this, BradWill.alertHelper.getDateDaysAgo(7), BradWill.alertHelper.getCurrentDate()).execute();
        } else {
            // Offline: "N/A" replaces the amount and the retry layout is shown, whose click goes
            // to WithdrawalsFetchListener.
            amountText.setVisibility(View.VISIBLE);
            amountText.setText("N/A");
            noInternetLayout.setVisibility(View.VISIBLE);
            noCreditsLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(Withdrawals.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
        try {
            // The flag is reset before stopping the service so the next onStop shows the overlay
            // again; any exception from stopService is swallowed.
            overlayServiceEnabled = true;
            stopService(new Intent(Withdrawals.this, FloatingWindow.class));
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
                startService(new Intent(Withdrawals.this, FloatingWindow.class));
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(Withdrawals.this, AppConstants.MSG_OVERLAY_PERMISSION, Toast.LENGTH_LONG).show();
            }
        }
    }
}
