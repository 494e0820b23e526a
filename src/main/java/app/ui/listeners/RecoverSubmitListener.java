/*
 * Submit handler for the Recover screen: starts ResetPinTask once the ID number and PIN fields are
 * filled, and otherwise shows a long toast asking for all fields.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.AppConstants;
import app.net.cpf.ResetPinTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Recover;

public class RecoverSubmitListener implements View.OnClickListener {
    public final Recover recover;

    public RecoverSubmitListener(Recover recover) {
        this.recover = recover;
    }

    @Override
    public void onClick(View view) {
        if (BradWill.fieldValidator.areFilled(new EditText[]{Recover.idNumberField, Recover.pinField})) {
            new ResetPinTask(recover).execute();
        } else {
            Toast.makeText(recover, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_LONG).show();
        }
    }
}
