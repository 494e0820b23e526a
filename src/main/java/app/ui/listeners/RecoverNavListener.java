/*
 * Click handler that moves from the Login screen to the Recover screen through
 * IntentHelper.navigate.
 */
package app.ui.listeners;

import android.view.View;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.cpf.Login;
import com.lorvalor.tisscabs_partner.cpf.Recover;

public class RecoverNavListener implements View.OnClickListener {
    public final Login login;

    public RecoverNavListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        IntentHelper.navigate(login, Recover.class);
    }

}
