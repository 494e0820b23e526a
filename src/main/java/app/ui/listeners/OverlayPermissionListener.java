/*
 * Dialog button handler that opens the system screen where the user lets this app draw over other
 * apps.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lorvalor.tisscabs_partner.cpf.Dashboard;

public class OverlayPermissionListener implements DialogInterface.OnClickListener {
    public final Dashboard dashboard;

    public OverlayPermissionListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + dashboard.getPackageName()));
        // A negative request code means onActivityResult is not called for this launch.
        dashboard.startActivityForResult(serviceIntent, -1);
    }
}
