/*
 * Shows the SMS-code confirmation step. The 'next' layout submits through TwoFactorClickListener,
 * and the resend text uses RegisterClickListener; both are constructed with this activity.
 */
package com.lorvalor.tisscabs_partner.auth;

import a.b.a.q;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listener.RegisterClickListener;
import app.ui.listener.TwoFactorClickListener;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.R;

public class TwoFactor extends q {

    /**
     * Static so the entered code can be read through the class; each onCreate rebinds it to the
     * current layout's view.
     */
    public static EditText smsCodeField;
    public TextView resendCodeView;
    public LinearLayout nextLayout;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.two_factor);

        getSupportActionBar().a(0.0F);
        getSupportActionBar().c(true);
        getSupportActionBar().a("Confirm SMS Code");
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppConstants.COLOR_ERROR));
        getSupportActionBar().a(colorDrawable);


        smsCodeField = findViewById(R.id.smsCode);
        resendCodeView = findViewById(R.id.resendCode);
        nextLayout = findViewById(R.id.next);


        nextLayout.setOnClickListener(new TwoFactorClickListener(this));
        // Resending a code goes through the RegisterClickListener type, so any change to that
        // listener's behaviour also changes what a resend does.
        resendCodeView.setOnClickListener(new RegisterClickListener(this));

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
