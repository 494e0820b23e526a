/*
 * Screen that lists NHIF transactions for the stored user. onCreate binds its views into public
 * static fields and sizes the static windowParams to the screen width. Each onResume either shows
 * the progress layout and starts NhifStatementTask, or, when offline, shows "N/A", the no-internet
 * layout and a toast. Taps on the no-internet and no-credits layouts go to NhifClickListener and
 * NhifVisibilityClickListener, both given this screen.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import app.core.NhifClickListener;
import app.core.NhifVisibilityClickListener;
import app.driver.NhifStatementTask;
import app.model.AppConstants;

@SuppressWarnings("ALL")
public class NHIF extends q {
    /**
     * These fields are static and rebound in each onCreate, so every instance shares them and they
     * are reachable as NHIF.x without an instance.
     */
    public static WindowManager.LayoutParams windowParams;
    public static DisplayMetrics displayMetrics;
    public static TextView creditsView;
    public static TextView nationalIdView;
    public static CoordinatorLayout containerLayout;
    public static RelativeLayout progressLayout;
    public static RelativeLayout noInternetLayout;
    public static RelativeLayout noCreditsLayout;
    public static LinearLayout creditContainer;

    public static LayoutInflater layoutInflater;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nhif);


        getSupportActionBar().a(0f);
        //Show a back arrow
        getSupportActionBar().c(true);

        getSupportActionBar().a("NHIF Transactions");
        // Color.parseColor throws IllegalArgumentException if AppConstants.COLOR_ERROR is not a
        // valid colour string.
        getSupportActionBar().a(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));

        windowParams = new WindowManager.LayoutParams();

        displayMetrics = this.getResources().getDisplayMetrics();
        // Width is the full screen width in pixels, for example 1080 on a 1080-pixel-wide display,
        // and height wraps its content.
        windowParams.width = displayMetrics.widthPixels;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutInflater = (LayoutInflater) NHIF.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        creditsView = findViewById(R.id.credits);
        nationalIdView = findViewById(R.id.nationalID);
        containerLayout = findViewById(R.id.container);
        progressLayout = findViewById(R.id.progressLayout);
        noInternetLayout = findViewById(R.id.noInternet);
        noCreditsLayout = findViewById(R.id.noCredits);
        creditContainer = findViewById(R.id.creditContainer);

        // The no-credits layout starts hidden; onResume hides it again only on the offline path.
        noCreditsLayout.setVisibility(View.GONE);
        noInternetLayout.setOnClickListener(new NhifClickListener(NHIF.this));
        noCreditsLayout.setOnClickListener(new NhifVisibilityClickListener(NHIF.this));

        // With no stored user this navigates to Welcome, but the setup above has already run and
        // onResume still follows.
        if (!BradWill.userDao.hasUser()) {
            IntentHelper.navigate(NHIF.this, Welcome.class);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button closes this screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen fetches the statement again.
        if (BradWill.networkChecker.isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
            creditsView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            new NhifStatementTask(this).execute();
        } else {
            creditsView.setVisibility(View.VISIBLE);
            creditsView.setText("N/A");
            noInternetLayout.setVisibility(View.VISIBLE);
            noCreditsLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            Toast.makeText(NHIF.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }


}
