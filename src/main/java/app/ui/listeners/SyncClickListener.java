/*
 * Sync button handler on the Dashboard that refreshes the balance when online and otherwise shows
 * the no-internet layout with a toast.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.model.AppConstants;
import app.net.cpf.BalanceTask;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.cpf.Dashboard;

public class SyncClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public SyncClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {

        if (BradWill.networkChecker.isOnline()) {
            // zeroView is hidden in both branches; when online, the no-internet layout is also
            // hidden before BalanceTask starts.
            Dashboard.noInternetLayout.setVisibility(View.GONE);
            Dashboard.zeroView.setVisibility(View.GONE);
            new BalanceTask(dashboard).execute();

        } else {
            Dashboard.zeroView.setVisibility(View.GONE);
            Dashboard.noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(dashboard, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
