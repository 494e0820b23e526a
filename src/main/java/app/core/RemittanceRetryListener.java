/*
 * Retry click handler for the Remittance screen. When networkChecker.isLocationEnabled() is true
 * it hides the no-internet layout and zeroText and runs a new RemittanceReportTask; otherwise it
 * shows the no-internet layout with a short toast.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.RemittanceReportTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.Remittance;

public class RemittanceRetryListener implements View.OnClickListener {

    public final Remittance remittance;
    public RemittanceRetryListener(Remittance remittance) {
        this.remittance = remittance;
    }

    @Override
    public void onClick(View v) {
        if(BradWill.networkChecker.isLocationEnabled()){
            Remittance.noInternetLayout.setVisibility(View.GONE);
            Remittance.zeroText.setVisibility(View.GONE);
            new RemittanceReportTask(remittance).execute();
        }else{
            // zeroText is hidden in both branches, so a click never leaves it visible alongside
            // the no-internet layout.
            Remittance.zeroText.setVisibility(View.GONE);
            Remittance.noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(remittance, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
