/*
 * Shows the password-recovery screen with one phone field and a recover button whose taps go to
 * RecoverClickListener, built with this activity.
 */
package com.lorvalor.tisscabs_partner.auth;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.ui.listener.RecoverClickListener;

import com.lorvalor.tisscabs_partner.R;

public class Recover extends q {

    /**
     * Static so the field stays reachable through the class; it points at the views of whichever
     * instance ran onCreate last.
     */
    public static EditText phoneField;
    public Button recoverButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.recover);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("");
        // This screen passes a literal white color to the action bar, where the other screens use
        // AppConstants.COLOR_ERROR.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
        getSupportActionBar().a(colorDrawable);

        //Text Fields
        phoneField = findViewById(R.id.phone);


        recoverButton = findViewById(R.id.recover);


        recoverButton.setOnClickListener(new RecoverClickListener(this));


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
