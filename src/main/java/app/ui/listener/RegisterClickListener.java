/*
 * Starts RegisterTask for the two-factor screen after checking, in order, that Register's phone
 * field exists, is filled and the device is online; each failed check shows its own short toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.driver.RegisterTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.Register;
import com.lorvalor.tisscabs_partner.auth.TwoFactor;

public class RegisterClickListener implements View.OnClickListener {

    /**
     * The toast context and RegisterTask argument are the TwoFactor screen, though the phone
     * number is read from Register.
     */
    public final TwoFactor twoFactor;

    public RegisterClickListener(TwoFactor twoFactor) {
        this.twoFactor = twoFactor;
    }

    @Override
    public void onClick(View view) {
        // phoneField is a static view on Register and is null until that screen sets it, so this
        // guard keeps a null view out of areFilled and shows the generic error instead.
        if (Register.phoneField != null) {
            if (BradWill.fieldValidator.areFilled(new EditText[]{Register.phoneField})) {
                if (BradWill.networkChecker.isOnline()) {
                    new RegisterTask(twoFactor).execute();
                } else {
                    Toast.makeText(twoFactor, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(twoFactor, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(twoFactor, AppConstants.MSG_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
