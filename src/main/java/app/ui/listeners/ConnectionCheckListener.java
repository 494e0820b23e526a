/*
 * Click handler that runs the shared network check BradWill.networkChecker.isOnline() each time
 * the attached view is clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Dashboard;

public class ConnectionCheckListener implements View.OnClickListener {
    public ConnectionCheckListener(Dashboard dashboard) {

    }

    @Override
    public void onClick(View view) {
        BradWill.networkChecker.isOnline();
    }
}
