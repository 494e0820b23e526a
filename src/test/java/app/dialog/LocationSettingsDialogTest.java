/*
 * Checks that the dialog's submit button opens the system location settings and closes the dialog,
 * and that cancel closes it without opening anything.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.lorvalor.tisscabs_partner.AppTest;
import com.lorvalor.tisscabs_partner.Welcome;

import org.junit.Test;

/** Job 35: the location settings dialog. */
public class LocationSettingsDialogTest extends AppTest {

    @Test
    public void submitOpensTheLocationSettingsAndBothButtonsClose() {
        Welcome screen = show(Welcome.class);
        // Drains the starts made while the Welcome screen came up, so the later look sees only
        // what the dialog opens.
        opened();
        LocationSettingsDialog dialog = new LocationSettingsDialog(screen);
        dialog.show();
        dialog.submitButton.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened().getAction());
        assertFalse(dialog.isShowing());

        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertNull(opened());
    }
}
