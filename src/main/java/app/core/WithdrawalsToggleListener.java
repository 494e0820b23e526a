/*
 * Click handler on the Withdrawals screen that, when networkChecker.isLocationEnabled() is true,
 * hides progressLayout, shows the container and runs a WithdrawStatsTask; otherwise it shows
 * progressLayout, hides the container and shows a short toast.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.WithdrawStatsTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.Withdrawals;

public class WithdrawalsToggleListener implements View.OnClickListener {

    public final Withdrawals withdrawals;
    public WithdrawalsToggleListener(Withdrawals withdrawals) {
        this.withdrawals = withdrawals;
    }

    @Override
    public void onClick(View v) {
        if(BradWill.networkChecker.isLocationEnabled()){
            Withdrawals.progressLayout.setVisibility(View.GONE);
            // progressLayout and container always get opposite visibility, so exactly one of them
            // is shown after a click.
            Withdrawals.container.setVisibility(View.VISIBLE);

            // The dates are taken at click time: getDateDaysAgo(7) first and getCurrentDate()
            // second, so the window always ends on the current day.
            new WithdrawStatsTask(withdrawals, BradWill.alertHelper.getDateDaysAgo(7), BradWill.alertHelper.getCurrentDate()).execute();
        }else{
            Withdrawals.progressLayout.setVisibility(View.VISIBLE);
            Withdrawals.container.setVisibility(View.GONE);
            Toast.makeText(withdrawals, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }

    }
}
