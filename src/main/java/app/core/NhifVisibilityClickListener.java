/*
 * Click handler on the NHIF screen that switches between the statement container and the
 * no-internet layout based on networkChecker.isLocationEnabled(), starting a NhifStatementTask
 * only when it is true and showing a short toast otherwise.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.NhifStatementTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.NHIF;

public class NhifVisibilityClickListener implements View.OnClickListener {

    public final NHIF nhif;

    public NhifVisibilityClickListener(NHIF nhif) {
        this.nhif = nhif;
    }

    @Override
    public void onClick(View v) {
        if(BradWill.networkChecker.isLocationEnabled()){
            NHIF.noInternetLayout.setVisibility(View.GONE);
            // The two layouts are always set to opposite visibility, so after any click exactly
            // one of them is shown.
            NHIF.containerLayout.setVisibility(View.VISIBLE);

            new NhifStatementTask(nhif).execute();
        }else{
            NHIF.noInternetLayout.setVisibility(View.VISIBLE);
            NHIF.containerLayout.setVisibility(View.GONE);
            Toast.makeText(nhif, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }

    }
}
