/*
 * Dialog button handler that opens the system screen for granting this app permission to draw over
 * other apps, pointed at the package of the About activity and launched from that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.About;

public class AboutOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final About about;

    public AboutOverlayPermissionListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( about.getPackageName() )
                        .toString() ) );
        // A negative request code means no result is delivered back to onActivityResult.
        about.startActivityForResult(intent, -1);
    }
}
