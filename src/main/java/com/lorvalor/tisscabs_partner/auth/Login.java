/*
 * Shows the driver login screen: it binds the email and password fields and hands taps on the
 * login button and the forgot-password text to LoginClickListener and OpenRecoverListener, each
 * built with this activity. When the launching intent carries extras, the email field is
 * pre-filled from the AppConstants.PHONE_LABEL entry.
 */
package com.lorvalor.tisscabs_partner.auth;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.listener.LoginClickListener;
import app.ui.listener.OpenRecoverListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.R;

public class Login extends q {

    public TextView forgotPasswordView;
    public Button loginButton;
    public Bundle intentDataBundle = null;
    /**
     * Static, so code holding no reference to this activity can read the typed values through the
     * class; each onCreate rebinds both fields to the newest instance's views.
     */
    public static EditText emailField;
    public static EditText passwordField;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.login);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Login");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);

        //Text Fields
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);

        forgotPasswordView = findViewById(R.id.forgotPassword);
        loginButton = findViewById(R.id.login);

        // getExtras returns null when the launching intent has no extras, and the check below
        // guards that case before the phone entry is read.
        intentDataBundle = getIntent().getExtras();
        if (intentDataBundle != null) {
            emailField.setText(intentDataBundle.getString(AppConstants.PHONE_LABEL));
        }

        loginButton.setOnClickListener(new LoginClickListener(this));
        forgotPasswordView.setOnClickListener(new OpenRecoverListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home closes this screen with finish; the call then still falls through to the
                // superclass handler, and its result is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
