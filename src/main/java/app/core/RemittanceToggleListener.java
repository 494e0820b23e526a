/*
 * Click handler for the Remittance screen that shows the report container and runs a
 * RemittanceReportTask when networkChecker.isLocationEnabled() is true, and otherwise hides the
 * container, shows the no-internet layout and a short toast.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.RemittanceReportTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.Remittance;

public class RemittanceToggleListener implements View.OnClickListener {

    public final Remittance remittance;

    public RemittanceToggleListener(Remittance remittance) {
        this.remittance = remittance;
    }

    @Override
    public void onClick(View v) {
        if(BradWill.networkChecker.isLocationEnabled()){
            Remittance.noInternetLayout.setVisibility(View.GONE);
            // The no-internet layout and container are always given opposite visibility, so only
            // one of them shows after a click.
            Remittance.container.setVisibility(View.VISIBLE);

            new RemittanceReportTask(remittance).execute();
        }else{
            Remittance.noInternetLayout.setVisibility(View.VISIBLE);
            Remittance.container.setVisibility(View.GONE);
            Toast.makeText(remittance, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }

    }
}
