/*
 * Click handler on the NHIF screen. When networkChecker.isLocationEnabled() is true it hides the
 * no-internet layout and runs a NhifStatementTask for that screen; otherwise it shows the layout
 * and a short toast.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.driver.NhifStatementTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.NHIF;

public class NhifClickListener implements View.OnClickListener {

    public final NHIF nhif;
    public NhifClickListener(NHIF nhif) {
        this.nhif = nhif;
    }

    @Override
    public void onClick(View v) {
        if(BradWill.networkChecker.isLocationEnabled()){
            NHIF.noInternetLayout.setVisibility(View.GONE);
            // A new task object is built on every click, since each task instance is executed once
            // here.
            new NhifStatementTask(nhif).execute();
        }else{
            NHIF.noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(nhif, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
