/*
 * Groups device helpers for the driver screens: the overlay permission check, the SIM line number,
 * dates counted back from today, and the ring-and-vibrate alert for a new ride. startAlert always
 * stops any earlier ringing or vibration before it starts. check depends on attach having been
 * given a MainActivity first.
 */
package app.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorvalor.tisscabs_partner.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Overlay permission, phone number, request dates and the new-ride alert. The alert is shared by
 * every instance, so any instance can stop the one another started.
 */
public class AlertHelper {
    public static Ringtone ringtone;
    /**
     * Wait 0 ms, vibrate 800 ms, then pause 600 ms. With repeat index -1 the pattern plays once.
     */
    public static final long[] VIBRATION_PATTERN = {0, 800, 600};

    public final Context context;
    public MainActivity activity;

    public AlertHelper(Context context) {
        this.context = context;
    }

    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(context);
    }

    /** The SIM's number, or null when it is unknown or may not be read. */
    public String getPhoneNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The date the given number of days before today, as yyyy-MM-dd. */
    public String getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting days rolls over month and year, so days 1 on 1 March gives the last day of
        // February. A negative days gives a future date.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        // Locale.US keeps Western digits whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public String getCurrentDate() {
        return getDateDaysAgo(0);
    }

    /** Rings once and vibrates the pattern once for a new ride; stopAlert ends them early. */
    public void startAlert() {
        // Stopping first keeps a second call from leaving the earlier ringtone playing after its
        // reference is replaced.
        stopAlert();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_PATTERN, -1);
    }

    public void stopAlert() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /** The screen whose overlay dialog check() shows. */
    public void attach(MainActivity activity) {
        this.activity = activity;
    }

    /** Shows the attached screen's overlay dialog when the overlay permission is missing. */
    public void check() {
        if (!canDrawOverlays()) {
            activity.showOverlayPermissionDialog();
        }
    }
}
