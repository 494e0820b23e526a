/*
 * Click handler on the Withdrawals screen that, when networkChecker.isLocationEnabled() is true,
 * hides the no-internet layout and runs a WithdrawStatsTask over a seven-day window; otherwise it
 * shows the no-internet layout and a short toast.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.WithdrawStatsTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.Withdrawals;

public class WithdrawalsFetchListener implements View.OnClickListener {

    public final Withdrawals withdrawals;
    public WithdrawalsFetchListener(Withdrawals withdrawals) {
        this.withdrawals = withdrawals;
    }

    @Override
    public void onClick(View v) {
        // The no-internet layout is hidden when a fetch starts and shown otherwise.
        if(BradWill.networkChecker.isLocationEnabled()){
            Withdrawals.noInternetLayout.setVisibility(View.GONE);
            // Both dates come from alertHelper at click time: getDateDaysAgo(7) is passed first
            // and getCurrentDate() second, so each click fetches the window ending on the current
            // day.
            new WithdrawStatsTask(withdrawals, BradWill.alertHelper.getDateDaysAgo(7), BradWill.alertHelper.getCurrentDate()).execute();
        }else{
            Withdrawals.noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(withdrawals, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
