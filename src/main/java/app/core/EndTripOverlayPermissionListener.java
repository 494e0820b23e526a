/*
 * Dialog button handler that opens the system settings screen for the draw-over-other-apps
 * permission, aimed at the EndTrip activity's own package and started from that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.EndTrip;

public class EndTripOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final EndTrip trip;

    public EndTripOverlayPermissionListener(EndTrip trip) {
        this.trip = trip;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( trip.getPackageName() )
                        .toString() ) );
        // With a request code below zero, the settings screen is started without any result being
        // returned to onActivityResult.
        trip.startActivityForResult(intent, -1);
    }
}
