/*
 * Shows the CPF credit balance and ties a floating window to this activity's lifecycle. While the
 * screen is in front, onCreate and onResume stop the FloatingWindow and
 * LocationBackgroundServiceFloating services. onResume also refreshes the balance through
 * BalanceTask when online and starts a LocationPollRunnable, which onPause removes from the static
 * handler. When the activity stops with supportAppVisible still true, the floating window service
 * is started, or the overlay permission dialog is shown instead.
 */
package com.lorvalor.tisscabs_partner.cpf;

import a.b.a.q;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.listeners.ConnectionCheckListener;
import app.ui.listeners.DialogOpenListener;
import app.ui.listeners.LocationPollRunnable;
import app.ui.listeners.OverlayPermissionListener;
import app.ui.listeners.SyncClickListener;
import app.model.AppConstants;
import app.net.cpf.BalanceTask;

import app.util.IntentHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;
import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundServiceFloating;

public class Dashboard extends q {
    /**
     * Static layout parameters, sized in onCreate to the full screen width and a wrap-content
     * height, and reachable through the class.
     */
    public static WindowManager.LayoutParams windowParams;
    public Runnable pendingRunnable = null;
    public static DisplayMetrics displayMetrics;
    public FloatingActionButton topUpButton;
    public static TextView creditsView;
    public static TextView zeroView;
    public static RelativeLayout progressLayout;
    public static RelativeLayout noInternetLayout;
    public static RelativeLayout noCreditsLayout;
    public static Handler handler;
    public AlertDialog alertDialog;


    /**
     * Read by onStop to decide whether to start the floating window. onResume sets it, and Back,
     * Up/Home and logout clear it before navigating. onStop also clears it, so a second stop
     * without a resume starts nothing.
     */
    public boolean supportAppVisible = true;

    /**
     * Builds a fresh cancelable dialog on each call and keeps only the latest one in alertDialog;
     * its positive button hands off to OverlayPermissionListener.
     */
    public final void showOverlayPermissionDialog() {
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle("Screen Overlay Permission Needed");
        alertDialogBuilder.setMessage("Enable 'Display over other apps' from System Settings.");
        alertDialogBuilder.setPositiveButton("Open Settings", new OverlayPermissionListener(this));
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.cpf_dashboard);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);


        windowParams = new WindowManager.LayoutParams();
        displayMetrics = getResources().getDisplayMetrics();
        windowParams.width = displayMetrics.widthPixels;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;



        creditsView = findViewById(R.id.credits);
        zeroView = findViewById(R.id.zero);

        CoordinatorLayout containerLayout = findViewById(R.id.container);


        progressLayout = findViewById(R.id.progressLayout);
        noInternetLayout = findViewById(R.id.noInternet);
        noCreditsLayout = findViewById(R.id.noCredits);
        LinearLayout creditsLayout = findViewById(R.id.creditContainer);

        topUpButton = findViewById(R.id.topup);


        noCreditsLayout.setVisibility(View.GONE);


        topUpButton.setOnClickListener(new DialogOpenListener(this));
        noInternetLayout.setOnClickListener(new ConnectionCheckListener(this));
        noCreditsLayout.setOnClickListener(new SyncClickListener(this));

        handler = new Handler();


        // Without a stored CPF user, the CPF Login screen is opened; onCreate continues after the
        // call and still runs the overlay check and the service stops.
        if (!BradWill.userDao.hasCpfUser()) {
            IntentHelper.navigate(this,
                    Login.class);
        }

        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();//ask for the overlay permission if it is not granted
        }


        // Stopping both services here, and again in onResume, removes a floating window started by
        // an earlier onStop. Any exception is logged under FLOATING_ERROR, and onCreate still
        // returns normally.
        try {
            stopService(new Intent(Dashboard.this, FloatingWindow.class));
            stopService(new Intent(Dashboard.this, LocationBackgroundServiceFloating.class));
        } catch (Exception e) {
            Log.d("FLOATING_ERROR", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: returning true skips the default handling, so this activity is not
        // finished. MainActivity is opened instead, with supportAppVisible cleared first so that
        // onStop starts no floating window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            supportAppVisible = false;
            IntentHelper.navigate(this, MainActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The flag is cleared before startActivity because the new activity triggers this
                // one's onStop, which would otherwise start the floating window.
                supportAppVisible = false;
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;

            // The CPF user is cleared before Login opens. This activity is not finished here, and
            // its onStop starts no floating window.
            case R.id.logout:
                supportAppVisible = false;
                BradWill.userDao.clearCpfUsers();
                intent = new Intent(this, Login.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
        // pendingRunnable is null until the first onResume, so nothing is removed before then.
        if(this.pendingRunnable!=null)
            handler.removeCallbacks(this.pendingRunnable);

    }


    @Override
    public void onResume() {
        super.onResume();
        supportAppVisible = true;

        try {
            stopService(new Intent(Dashboard.this, FloatingWindow.class));
            stopService(new Intent(Dashboard.this, LocationBackgroundServiceFloating.class));
        } catch (Exception e) {
            Log.d("FLOATING_ERROR", e.getMessage());
        }


        // A missing CPF user here leads to MainActivity, whereas onCreate opens the CPF Login; the
        // balance refresh below still runs.
        if (!BradWill.userDao.hasCpfUser()) {
            IntentHelper.navigate(this, MainActivity.class);
        }

        // Online: the credit and zero views are hidden behind the progress layout while
        // BalanceTask runs. Offline: credits show 'N/A', the no-internet layout is shown (a tap
        // runs ConnectionCheckListener) and the no-credits layout is hidden. The online branch
        // leaves noCreditsLayout as it was.
        if (BradWill.networkChecker.isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
            zeroView.setVisibility(View.GONE);
            creditsView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            new BalanceTask(this).execute();
        } else {
            zeroView.setVisibility(View.GONE);
            creditsView.setVisibility(View.VISIBLE);
            creditsView.setText("N/A");

            noInternetLayout.setVisibility(View.VISIBLE);
            noCreditsLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            Toast.makeText(this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
        // Each resume replaces the previous reference with a new LocationPollRunnable, whose run
        // is called directly on this thread rather than posted; onPause removes posts of this
        // instance only.
        this.pendingRunnable = new LocationPollRunnable(this);
        this.pendingRunnable.run();
    }


    @Override
    public void onStop() {
        super.onStop();
        // When BradWill.alertHelper.canDrawOverlays returns false, the permission dialog is built
        // on this stopped activity instead of starting FloatingWindow.
        if (supportAppVisible) {

            supportAppVisible = false;
            //start floating window service
            if (BradWill.alertHelper.canDrawOverlays()) {
                startService(new Intent(Dashboard.this, FloatingWindow.class));
            } else  showOverlayPermissionDialog();

        }

    }
}
