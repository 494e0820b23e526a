/*
 * Screen with links to terms, privacy and cookie pages, a powered-by link, and support phone and
 * email, each opening an external intent when tapped. On creation it requests the call permission
 * if missing and asks for the overlay permission when overlays cannot be drawn. The static
 * isActive flag ties the lifecycle together: onResume sets it and stops FloatingWindow, back and
 * up clear it before finish, and onStop starts FloatingWindow, or asks for the overlay permission
 * again, only while it is still set. For example, tapping a link sends the browser to the front,
 * this screen stops with the flag set, and the floating window starts.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;
import a.g.a.c_2;
import a.g.b.a_2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AboutOverlayPermissionListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class About extends q implements View.OnClickListener{
    /**
     * Static, so it outlives instances; true means the screen was left without back or up.
     */
    public static boolean isActive = true;
    public LinearLayout termsLayout;
    public LinearLayout privacyLayout;
    public LinearLayout cookiesLayout;

    public TextView  poweredText;
    public TextView  phoneView;
    public TextView  emailView;

    public AlertDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        termsLayout = findViewById(R.id.terms);
        privacyLayout = findViewById(R.id.privacy);
        cookiesLayout = findViewById(R.id.cookies);

        poweredText = findViewById(R.id.powered);
        phoneView = findViewById(R.id.phone);
        emailView = findViewById(R.id.email);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR)));
        poweredText.setText(Html.fromHtml("Powered By <b><u>Acme Software</u></b>"));

        // All six views share onClick, which dispatches on view id.
        termsLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        poweredText.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        cookiesLayout.setOnClickListener(this);
        emailView.setOnClickListener(this);

        // Runtime permissions only need checking from API 23 on
        String[] permissions = {Manifest.permission.CALL_PHONE};
        // Starts true, so below API 23 no request is made.
        boolean granted = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(String s : permissions)
            {
                // Any result but granted counts as missing, and one missing permission is enough to
                // request the whole list.
                if(a_2.a(this, s) != PackageManager.PERMISSION_GRANTED)
                {
                    granted = false;
                    break;
                }
            }
        }
        if(!granted)
            c_2.a(this, permissions, 1);

        // BradWill.alertHelper is created in the application's onCreate, which runs before any
        // activity.
        if (!BradWill.alertHelper.canDrawOverlays()) {
            showOverlayPermissionDialog();
        }
    }

    /**
     * Each call builds and shows a new dialog and overwrites permissionDialog; it is reached from
     * onCreate and onStop.
     */
    public final void showOverlayPermissionDialog() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Screen Overlay Permission Needed");
        alertBuilder.setMessage("Enable 'Display over other apps' from System Settings.");
        alertBuilder.setPositiveButton("Open Settings", new AboutOverlayPermissionListener(this));
        permissionDialog = alertBuilder.create();
        permissionDialog.show();
    }

    public void onClick(View view)
    {
        Intent mainIntents;
        // Each case sets the intent to start; an unknown id returns before startActivity.
        switch (view.getId())
        {
            case R.id.terms:
                mainIntents = new Intent(Intent.ACTION_VIEW);
                mainIntents.setData(Uri.parse("https://rides.example/terms_and_conditions"));
                break;
            case R.id.privacy:
                mainIntents = new Intent(Intent.ACTION_VIEW);
                mainIntents.setData(Uri.parse("https://rides.example/privacy_policy/"));
                break;
            case R.id.cookies:
                mainIntents = new Intent(Intent.ACTION_VIEW);
                mainIntents.setData(Uri.parse("https://rides.example/cookie_policy/"));
                break;
            case R.id.powered:
                mainIntents = new Intent(Intent.ACTION_VIEW);
                mainIntents.setData(Uri.parse("http://vendor.example/"));
                break;
            case R.id.email:
                // Only mail apps handle a mailto SENDTO intent, and the chooser lets the user pick
                // one each time.
                Intent emails = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppConstants.SUPPORT_EMAIL, null));
                emails.putExtra(Intent.EXTRA_SUBJECT, "Contact " + AppConstants.APP_NAME);
                emails.putExtra(Intent.EXTRA_TEXT, "");
                mainIntents = Intent.createChooser(emails, "Send email...");
                break;
            case R.id.phone:
                // ACTION_CALL dials straight away with the CALL_PHONE permission requested in
                // onCreate; without it ACTION_DIAL opens the dialer with the number.
                mainIntents = new Intent(a_2.a(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + AppConstants.SUPPORT_PHONE));
                break;
            default:
                return;
        }
        startActivity(mainIntents);
    }
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        // Clearing isActive before finish keeps onStop from starting the floating window when the
        // user leaves deliberately; other keys go to the superclass.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                isActive = false;
                finish();
                return true;

        }
        return super.onKeyDown(keycode, e);
    }
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same as back: the flag is cleared so the following onStop does nothing.
                isActive = false;
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onResume()
    {
        super.onResume();
        // Any exception from stopService is swallowed so resuming never fails here.
        try{
            isActive = true;
            Intent i = new Intent(About.this, FloatingWindow.class);
            stopService(i);
        }catch (Exception e){
        }
    }
    public void onStop()
    {
        super.onStop();
        // Clearing the flag makes later onStop calls do nothing until onResume sets it again.
        if (isActive) {
            isActive = false;
            if (BradWill.alertHelper.canDrawOverlays()) {
                Intent i = new Intent(About.this, FloatingWindow.class);
                startService(i);
            } else {
                showOverlayPermissionDialog();
            }
        }
    }

}
