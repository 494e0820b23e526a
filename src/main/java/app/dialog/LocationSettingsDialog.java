/*
 * Asks the user to open the system location settings, using the shared choice_dialog layout with a
 * submit and a cancel button. onCreate binds both buttons to this dialog as their click listener.
 * In onClick, submit opens the settings screen and then closes the dialog, while cancel only
 * closes it.
 */
package app.dialog;

import a.b.a.q;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalor.tisscabs_partner.R;

public class LocationSettingsDialog extends Dialog implements View.OnClickListener {
    public q activity;
    public LinearLayout submitButton, cancelButton;

    public LocationSettingsDialog(q activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // This standard settings action opens the device's location source screen. It is
                // started from the owning activity, not from the dialog.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                // falls through: the dialog is dismissed after opening the settings
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout's title and message views are looked up below, but no text is set on them
        // here, so they show whatever the layout defines.
        setContentView(R.layout.choice_dialog);
        TextView titleTxt = findViewById(R.id.title);
        TextView messageTxt = findViewById(R.id.message);
        cancelButton = findViewById(R.id.cancel);
        submitButton = findViewById(R.id.submit);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

}
