/*
 * Starts a ForgotPasswordTask for the Recover screen when its phone field is filled and the device
 * is online; otherwise it shows a short toast for the failed check.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.driver.ForgotPasswordTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.Recover;

public class RecoverClickListener implements View.OnClickListener {
    public final Recover recover;

    public RecoverClickListener(Recover recover) {
        this.recover = recover;
    }

    @Override
    public void onClick(View view) {
        // Only the phone field is validated, and an empty field is reported before connectivity is
        // checked.
        if (BradWill.fieldValidator.areFilled(new EditText[]{Recover.phoneField})) {
            if (BradWill.networkChecker.isOnline()) {
                new ForgotPasswordTask(recover).execute();
            } else {
                Toast.makeText(recover, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(recover, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
        }
    }
}
