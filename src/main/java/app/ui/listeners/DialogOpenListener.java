/*
 * Opens the CPF amount dialog from the Dashboard when its view is clicked.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.dialog.CpfAmountDialog;

import com.lorvalor.tisscabs_partner.cpf.Dashboard;

public class DialogOpenListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public DialogOpenListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        Dialog cpfDialog = new CpfAmountDialog(dashboard);
        // The dialog's window attributes are copied into the shared Dashboard.windowParams and
        // applied back, so that object ends up holding this dialog's layout.
        Dashboard.windowParams.copyFrom(cpfDialog.getWindow().getAttributes());
        cpfDialog.getWindow().setAttributes(Dashboard.windowParams);
        cpfDialog.getWindow().setDimAmount(0.5f);
        cpfDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not cancelable, so back presses and outside touches do not dismiss it.
        cpfDialog.setCancelable(false);
        cpfDialog.show();
    }
}
