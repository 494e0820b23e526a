/*
 * Gates the login request on a click. A fresh LoginTask is built for each accepted click, so every
 * accepted tap starts its own request.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.driver.LoginTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.auth.Login;

/**
 * Starts LoginTask only when both fields pass areFilled and isOnline is true. Otherwise it
 * shows a short toast.
 */
public class LoginClickListener implements View.OnClickListener {
    /**
     * Used both as the toast context and as LoginTask's argument.
     */
    public final Login login;

    public LoginClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        // Fields are checked before connectivity, so an empty form gets the enter-all-fields toast
        // even when offline.
        if (BradWill.fieldValidator.areFilled(new EditText[]{Login.emailField, Login.passwordField})) {
            if (BradWill.networkChecker.isOnline()) {
                new LoginTask(login).execute();
            } else {
                Toast.makeText(login, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(login, AppConstants.MSG_ENTER_ALL_FIELDS, Toast.LENGTH_SHORT).show();
        }
    }
}
