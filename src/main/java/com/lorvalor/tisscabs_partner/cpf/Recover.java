/*
 * Shows the CPF PIN reset screen with ID-number and PIN fields; the reset button passes taps to
 * RecoverSubmitListener, built with this activity.
 */
package com.lorvalor.tisscabs_partner.cpf;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.ui.listeners.RecoverSubmitListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.R;

public class Recover extends q {

    /**
     * Both fields are static, so they are reachable through the class without an activity
     * reference, and they are reassigned to the newest views on each onCreate.
     */
    public static EditText idNumberField;
    public static EditText pinField;
    public Button resetButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.reset_cpf);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Reset CPF PIN");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);

        //Text Fields
        idNumberField = findViewById(R.id.idnumber);
        pinField = findViewById(R.id.pin);



        resetButton = findViewById(R.id.reset);

        resetButton.setOnClickListener(new RecoverSubmitListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home finishes this screen; the superclass handler still runs, and its result
                // is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
