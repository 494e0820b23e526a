/*
 * Dialog button handler that opens the system settings screen for the draw-over-other-apps
 * permission, pointed at the Withdrawals activity's package and launched from that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.Withdrawals;

public class WithdrawalsOverlayPermissionListener implements DialogInterface.OnClickListener {

    public final Withdrawals withdrawals;

    public WithdrawalsOverlayPermissionListener(Withdrawals withdrawals) {
        this.withdrawals = withdrawals;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse( IntentHelper.uriBuilder( "package:" )
                        .append( withdrawals.getPackageName() )
                        .toString() ) );
        // A negative request code starts the settings screen without delivering any result to
        // onActivityResult.
        withdrawals.startActivityForResult(intent, -1);
    }
}
