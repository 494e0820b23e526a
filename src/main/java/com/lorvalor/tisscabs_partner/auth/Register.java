/*
 * Collects phone, name, email and passport for a new driver account. onCreate binds the four
 * fields as static members and registers the activity itself as the button's click handler.
 * onClick then runs its checks in a fixed order before RegisterTask is started.
 */
package com.lorvalor.tisscabs_partner.auth;

import a.b.a.q;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AppConstants;
import app.driver.RegisterTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;

/**
 * Registration screen. It validates input locally and starts RegisterTask only when every check
 * passes.
 */
public class Register extends q implements View.OnClickListener {

    /**
     * Static, so the entered values can be read through the class without a reference to this
     * activity; each onCreate reassigns them to the newest views.
     */
    public static EditText nameField;
    public Button registerButton;
    public static EditText emailField;
    public static EditText phoneField;
    public static EditText passportField;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.register);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Register");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);


        phoneField = findViewById(R.id.phoneNumber);
        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        passportField = findViewById(R.id.passport);
        this.registerButton = findViewById(R.id.register);
        TextView terms = findViewById(R.id.terms);



        // Pre-fill the phone only when the alert helper finds the SIM number; otherwise the field
        // keeps its layout default.
        if(BradWill.alertHelper.getPhoneNumber()!=null)
            phoneField.setText(BradWill.alertHelper.getPhoneNumber());


            this.registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only taps whose view id is the register button are handled, so any other view sharing
        // this listener does nothing.
        if (v.getId() == R.id.register) {
            // errorMsg stays null only when RegisterTask was started, so the single toast at the
            // end covers every failure branch.
            String errorMsg = null;

            if (BradWill.fieldValidator.areFilled(new EditText[] { phoneField, nameField, emailField, passportField})) {
                // The checks are nested, so the first failure wins. With all fields filled but
                // both phone and email malformed, only 'Phone looks Invalid' is shown, and the
                // email is never tested.
                if (Patterns.PHONE.matcher(phoneField.getText().toString())
                        .matches()) {

                    if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString())
                            .matches()) {
                        new RegisterTask(this).execute();
                    } else
                        errorMsg = "Email looks Invalid";
                } else
                    errorMsg = "Phone looks Invalid";

            } else {
                // This message is shown when BradWill.fieldValidator.areFilled rejects the four
                // fields, before any pattern is checked.
                errorMsg = AppConstants.MSG_ENTER_ALL_FIELDS;
            }

            if (errorMsg != null)
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home finishes this screen, and the superclass handler still runs afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
