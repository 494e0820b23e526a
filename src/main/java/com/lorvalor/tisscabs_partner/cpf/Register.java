/*
 * Collects name, surname, phone and ID number for a CPF account, with the activity handling clicks
 * on both the register button and the login link. Registration starts RegisterTask only when the
 * device is online and every field is filled. onResume redirects to Dashboard whenever a CPF user
 * is already stored.
 */
package com.lorvalor.tisscabs_partner.cpf;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AppConstants;
import app.net.cpf.RegisterTask;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;

public class Register extends q implements View.OnClickListener {


    /**
     * Static fields let the entered values be read through the class; onCreate points them at the
     * newest views.
     */
    public static EditText nameField;
    public static EditText surnameField;
    public static EditText phoneField;
    public Button registerButton;
    public TextView loginLinkView;
    public static EditText idNumberField;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.register_cpf);

        getSupportActionBar().c(true);
        getSupportActionBar().a("Register CPF Account");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);


        nameField = findViewById(R.id.name);
        surnameField = findViewById(R.id.sname);
        phoneField = findViewById(R.id.phoneNumber);
        idNumberField = findViewById(R.id.idnumber);

        registerButton = findViewById(R.id.register);
        loginLinkView = findViewById(R.id.login);

        this.registerButton.setOnClickListener(this);
        this.loginLinkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.register:

                    String message = null;

                // The network check comes first: offline with empty fields shows only
                // AppConstants.MSG_CHECK_INTERNET, and the fields are checked only once online.
                if (BradWill.networkChecker.isOnline()) {
                    // No phone or ID format is checked here, unlike the driver registration;
                    // BradWill.fieldValidator.areFilled only has to accept all four fields.
                    if (BradWill.fieldValidator.areFilled(new EditText[]{nameField, surnameField, phoneField, idNumberField})) {
                         new RegisterTask(this).execute();
                    }
                    else {
                        message = AppConstants.MSG_ENTER_ALL_FIELDS;
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    message = AppConstants.MSG_CHECK_INTERNET;
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.login:
                // Login here resolves to the CPF Login class in this package.
                IntentHelper.navigate(this, Login.class);
                break;
        }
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

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, including the first, so this screen is left for Dashboard as
        // soon as a CPF user exists.
        if (BradWill.userDao.hasCpfUser()) {
            IntentHelper.navigate(this,
                    Dashboard.class);
        }
    }

}
