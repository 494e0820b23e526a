/*
 * Checks the new-password form on click and starts SetPasswordTask only when both fields are
 * filled, the two entries are equal and the device is online. The checks run in that order and
 * each failure shows a short toast. An empty field is reported before a mismatch, and a mismatch
 * before a lost connection.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.driver.SetPasswordTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.SetPassword;

public class SetPasswordClickListener implements View.OnClickListener {
    /**
     * Serves as the toast context and as SetPasswordTask's argument.
     */
    public final SetPassword setPassword;

    public SetPasswordClickListener(SetPassword setPassword) {
        this.setPassword = setPassword;
    }

    @Override
    public void onClick(View view) {
        if (BradWill.fieldValidator.areFilled(new EditText[]{SetPassword.setPasswordField, SetPassword.confirmPasswordField})) {
            // Both values are compared exactly, so "Abc " and "abc" do not match.
            if (SetPassword.setPasswordField.getText().toString().equals(SetPassword.confirmPasswordField.getText().toString())) {
                if (BradWill.networkChecker.isOnline()) {
                         // Reached only when both entries match exactly and the device is online.
                         new SetPasswordTask(setPassword).execute();
                } else {
                    Toast.makeText(setPassword, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(setPassword, "Passwords seem not to Match", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(setPassword, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
        }
    }
}
