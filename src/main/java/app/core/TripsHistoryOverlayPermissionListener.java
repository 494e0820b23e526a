/*
 * Dialog button handler that opens the system settings page for the draw-over-other-apps
 * permission, addressed to the TripsHistory activity's package and started from that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.TripsHistory;

public class TripsHistoryOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final TripsHistory history;

    public TripsHistoryOverlayPermissionListener(TripsHistory history) {
        this.history = history;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( history.getPackageName() )
                        .toString() ) );
        // Since the request code is negative, no result is returned to onActivityResult.
        history.startActivityForResult(intent, -1);
    }
}
