/*
 * Shows the CPF login screen with ID-number and PIN fields. The login button goes to
 * LoginClickListener and the forgot-password text to RecoverNavListener, both from the
 * app.ui.listeners package and built with this activity.
 */
package com.lorvalor.tisscabs_partner.cpf;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.listeners.LoginClickListener;
import app.ui.listeners.RecoverNavListener;

import app.util.IntentHelper;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;

public class Login extends q {

    /**
     * Static so the typed ID and PIN can be read through the class; each onCreate rebinds them to
     * the latest views.
     */
    public static EditText idNumberField;
    public static EditText pinField;
    public TextView forgotPasswordView;
    public Button loginButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.login_cpf);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("CPF Login");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);

        //Text Fields
        idNumberField = findViewById(R.id.idnumber);
        pinField = findViewById(R.id.pin);

        forgotPasswordView = findViewById(R.id.forgotPassword);
        loginButton = findViewById(R.id.login);


        // An already stored CPF user sends the screen straight to Dashboard. onCreate still
        // continues after the call and attaches both listeners.
        if (BradWill.userDao.hasCpfUser()) {
            IntentHelper.navigate(Login.this, Dashboard.class);
        }

        loginButton.setOnClickListener(new LoginClickListener(this));
        forgotPasswordView.setOnClickListener(new RecoverNavListener(this));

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
