/*
 * Dialog button handler that sends the user to the system settings page for the
 * draw-over-other-apps permission for MainActivity's package, opened from MainActivity itself.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.MainActivity;

public class MainOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MainOverlayPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( activity.getPackageName() )
                        .toString() ) );
        // Because the request code is negative, no result comes back to onActivityResult.
        activity.startActivityForResult(intent, -1);
    }
}
