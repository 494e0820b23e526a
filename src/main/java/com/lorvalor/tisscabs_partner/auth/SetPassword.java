/*
 * Shows the set-password screen with a password field and a confirmation field; taps on the 'next'
 * layout go to SetPasswordClickListener, built with this activity.
 */
package com.lorvalor.tisscabs_partner.auth;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.listener.SetPasswordClickListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.R;

public class SetPassword extends q {

    /**
     * Both fields are static, so they can be read through the class without an activity reference;
     * onCreate reassigns them each time the screen is created.
     */
    public static EditText setPasswordField;
    public static EditText confirmPasswordField;
    public LinearLayout nextLayout;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.set_password);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Set Password");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);

        //Text Fields
        setPasswordField = findViewById(R.id.setPassword);
        confirmPasswordField = findViewById(R.id.confirmPassword);
        nextLayout = findViewById(R.id.next);


        // The click target is a LinearLayout rather than a button, so the whole 'next' row in the
        // layout accepts the tap.
        nextLayout.setOnClickListener(new SetPasswordClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
