/*
 * Login button handler: checks that the ID number and PIN fields are filled, then that the network
 * is online, and only then starts LoginTask; each failed check shows a short toast instead.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.AppConstants;
import app.net.cpf.LoginTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Login;

public class LoginClickListener implements View.OnClickListener {
    public final Login login;

    public LoginClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        // Field validation runs before the network check, so empty fields show
        // MSG_ENTER_ALL_FIELDS even when offline.
        if (BradWill.fieldValidator.areFilled(new EditText[]{Login.idNumberField, Login.pinField})) {
            if (BradWill.networkChecker.isOnline()) {
                new LoginTask(login).execute();
            } else Toast.makeText(login, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();

        } else Toast.makeText(login, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
    }
}
