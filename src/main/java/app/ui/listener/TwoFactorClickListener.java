/*
 * Handles the verify action on the two-factor screen. One VerifyOtpTask is built for each accepted
 * click, so repeated taps start repeated requests.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.driver.VerifyOtpTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.TwoFactor;

/**
 * Starts VerifyOtpTask with the SMS code only after the field passes areFilled and isOnline is
 * true.
 */
public class TwoFactorClickListener implements View.OnClickListener {

    /**
     * Serves as the toast context and as VerifyOtpTask's argument.
     */
    public final TwoFactor twoFactor;

    public TwoFactorClickListener(TwoFactor twoFactor) {
        this.twoFactor = twoFactor;
    }

    @Override
    public void onClick(View view) {
        // An empty code is reported before connectivity is checked, so an offline user with a
        // blank field sees the enter-all-fields toast.
        if (BradWill.fieldValidator.areFilled(new EditText[]{TwoFactor.smsCodeField})) {
            if (BradWill.networkChecker.isOnline()) {
                new VerifyOtpTask(twoFactor).execute();
            } else {
                Toast.makeText(twoFactor, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(twoFactor, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
        }
    }
}
