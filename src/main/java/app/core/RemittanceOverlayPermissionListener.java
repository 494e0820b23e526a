/*
 * Dialog button handler that opens the system settings page for the draw-over-other-apps
 * permission, built from the Remittance activity's package name and started from that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.Remittance;

public class RemittanceOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final Remittance remittance;

    public RemittanceOverlayPermissionListener(Remittance remittance) {
        this.remittance = remittance;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( remittance.getPackageName() )
                        .toString() ) );
        // A request code below zero starts the settings screen without a result being delivered to
        // onActivityResult.
        remittance.startActivityForResult(intent, -1);
    }
}
