/*
 * Shows a dialog for a password and an amount, and starts WithdrawTask when both are filled and
 * the device is online. onCreate binds the static input fields and both buttons, so it must run
 * before any click. Unlike CpfAmountDialog, it checks the fields with the shared
 * BradWill.fieldValidator instead of creating its own. When a check fails, a toast explains why
 * and the dialog stays open.
 */
package app.dialog;

import a.b.a.q;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.driver.WithdrawTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;


public class PaymentDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so the latest dialog's onCreate replaces them. They stay readable through the class
     * after this dialog is dismissed.
     */
    public static EditText passwordField, amountField;
    public q activity;
    public LinearLayout submitButton, cancelButton;

    public PaymentDialog(q activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.submit:
                // The shared validator must already exist on BradWill, or this call would fail
                // with a null reference.
                if (BradWill.fieldValidator.areFilled(new EditText[]{passwordField, amountField})) {
                    if (BradWill.networkChecker.isOnline()) {
                        dismiss();
                        new WithdrawTask(activity).execute();
                        break;
                    }
                    Toast.makeText(activity, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.complete_transaction_dialog);
        passwordField = findViewById(R.id.password);
        amountField = findViewById(R.id.amount);
        cancelButton = findViewById(R.id.cancel);
        submitButton = findViewById(R.id.submit);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

}
