/*
 * Shows a two-field dialog for an amount and a PIN, and starts a payment request when both are
 * filled and the device is online. onCreate must run before any click, because it binds the
 * fields, the buttons and the validator that onClick uses. The two input fields are static and are
 * reassigned each time a dialog is created. On submit, onClick checks the fields, then the
 * network, and only then dismisses the dialog and runs MakePaymentTask. Otherwise it shows a toast
 * and leaves the dialog open.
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

import app.net.cpf.MakePaymentTask;
import app.model.AppConstants;
import app.model.FieldValidator;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.R;


public class CpfAmountDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so each new dialog's onCreate overwrites them. They can be read without holding a
     * dialog instance.
     */
    public static EditText amountField, pinField;
    public q activity;
    public FieldValidator fieldValidator;
    public LinearLayout submitButton, cancelButton;
    
    public CpfAmountDialog(q activity) {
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
                // If this check fails, or the device is offline, there is no break. Control falls
                // into the default case, which only breaks, so the dialog stays open after the
                // toast.
                if (fieldValidator.areFilled(new EditText[]{amountField, pinField})) {
                    if (BradWill.networkChecker.isOnline()) {
                        // The dialog is dismissed before the task starts, so the task runs with no
                        // dialog on screen.
                        dismiss();
                        new MakePaymentTask(activity).execute();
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
        setContentView(R.layout.enter_cpf_amount_dialog);
        amountField = findViewById(R.id.amount);
        pinField = findViewById(R.id.pin);
        cancelButton = findViewById(R.id.cancel);
        submitButton = findViewById(R.id.submit);
        // Created here rather than in the constructor, so a submit click before onCreate has run
        // would find it null.
        fieldValidator = new FieldValidator();
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
}
