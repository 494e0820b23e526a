/*
 * Opens the Recover screen from Login on click, with no validation or network check.
 */
package app.ui.listener;

import android.view.View;

import com.lorvalor.tisscabs_partner.auth.Login;
import com.lorvalor.tisscabs_partner.auth.Recover;

import app.util.IntentHelper;

public class OpenRecoverListener implements View.OnClickListener {
    /**
     * The context the navigation starts from.
     */
    public final Login login;

    public OpenRecoverListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.navigate(login, Recover.class);
    }
}
