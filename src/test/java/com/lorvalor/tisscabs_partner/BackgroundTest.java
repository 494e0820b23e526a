/*
 * Covers the floating bubble MainActivity starts when it leaves the screen, and the
 * overlay-permission dialog shown when the bubble cannot be drawn. It also covers push token
 * registration through registerDevice and the broadcast that runs a ride check. Robolectric only
 * records the services the app starts, so the tests build the service with a controller and drive
 * it. started() and opened() drain what was recorded, so each look sees only what happened since
 * the last one.
 */
package com.lorvalor.tisscabs_partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.data.DatabaseHelper;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;
import com.lorvalor.tisscabs_partner.services.registerDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 24 to 26: the floating window, push token registration and the push broadcast. */
public class BackgroundTest extends AppTest {

    /** An online driver on the main screen, after its first poll. */
    static ActivityController<MainActivity> onlineMainScreen() throws Exception {
        grantAll();
        // Sets the new driver available with the backend before the screen opens, so the screen
        // starts in its online state.
        post(AppConstants.BASE_URL + "driver_availability", loggedInDriver(), "status", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the online layout and the first ride status answer, so the screen's start-up
        // work is done before the test goes on.
        waitFor(() -> MainActivity.onlineLayout.isShown() && app.driver.RideStatusTask.rideJson != null);
        return controller;
    }

    /** The services started since the last look. */
    static java.util.List<String> started() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // A down then one move, with no up, is enough for the tests to see the window shift by the
        // move's offset.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    @Test
    public void leavingTheMainScreenStartsTheBubbleThatPollsDragsAndCloses() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = onlineMainScreen();
        // Clears the services started while the screen came up, so the check below sees only what
        // stopping starts.
        started();
        main.pause().stop();
        assertTrue(started().contains(FloatingWindow.class.getName()));

        // Before the bubble's first poll, which runs as it is created: the next is 30 s away.
        requestRide();
        // The ride was requested first, so the bubble's poll on create finds it and raises the
        // alert.
        FloatingWindow window = Robolectric.buildService(FloatingWindow.class).create().get();
        assertTrue(window.rootView.isAttachedToWindow());
        waitFor(AppTest::vibrating);
        assertTrue(MainActivity.isInTrip);

        int x = window.layoutParams.x, y = window.layoutParams.y;
        drag(window.rootView.findViewById(R.id.floatingIcon), 50, 50, 80, 60);
        // The move's offset from the down point, (80-50, 60-50) = (30, 10), is added to the
        // window's place.
        assertEquals(x + 30, window.layoutParams.x);
        assertEquals(y + 10, window.layoutParams.y);
        drag(window.rootView.findViewById(R.id.floatingLabel), 10, 10, 0, 30);
        // The label drag adds (0-10, 30-10) = (-10, 20) to the place already moved, giving x+20
        // and y+30 from the start.
        assertEquals(x + 20, window.layoutParams.x);
        assertEquals(y + 30, window.layoutParams.y);

        window.rootView.findViewById(R.id.closeFloating).performClick();
        // Runs the close click's posted work before checking that the window is gone.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(window.rootView.isAttachedToWindow());
        assertTrue(shadowOf(window).isStoppedBySelf());
        Intent back = opened();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The main screen is reopened with CLEAR_TASK, so it starts a fresh task.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A service built by hand is not destroyed by the test, so onDestroy is called to run its
        // teardown.
        window.onDestroy();
    }

    @Test
    public void returningStopsTheBubbleAndBackOrASecondStopDoNotStartIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = onlineMainScreen();
        // Opening the main screen stops the bubble service.
        assertEquals(FloatingWindow.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        started();
        main.pause().stop();
        assertTrue(started().contains(FloatingWindow.class.getName()));
        // A second onStop on a screen that is already stopped must not start another bubble.
        main.get().onStop();
        assertFalse("a second stop starts nothing", started().contains(FloatingWindow.class.getName()));

        ActivityController<Remittance> remittance = Robolectric.buildActivity(Remittance.class).setup();
        // Back is pressed before leaving, and an exit by Back must not start the bubble.
        remittance.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        remittance.pause().stop();
        assertFalse("leaving by Back starts nothing", started().contains(FloatingWindow.class.getName()));
    }

    @Test
    public void withoutOverlayPermissionTheScreensAskAndTheButtonOpensTheSettings() throws Exception {
        loggedInDriver();
        ActivityController<TripsHistory> trips = Robolectric.buildActivity(TripsHistory.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        // Leaving without overlay permission starts no bubble and shows the permission dialog
        // again.
        trips.pause().stop();
        assertFalse(started().contains(FloatingWindow.class.getName()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("leaving shows the dialog again", dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = nextScreen();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's package only.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void aFirstStartRegistersThePushTokenOnce() throws Exception {
        grantAll();
        loggedInDriver();
        show(MainActivity.class);
        // The token arrives asynchronously, so the wait lasts until it is stored.
        waitFor(() -> !BradWill.fcmTokenDao.getToken().isEmpty());
        assertTrue(started().contains(registerDevice.class.getName()));
        // Registration was only started, not run, so the token is still inactive.
        assertFalse(BradWill.fcmTokenDao.hasActiveToken());
        // Passes flags 0 and start id 1. The service stops itself once the post has returned and
        // the status has been handled.
        ServiceController<registerDevice> service = Robolectric.buildService(registerDevice.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(BradWill.fcmTokenDao.hasActiveToken());

        show(MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With an active token stored, the second start does not start registration again.
        assertFalse("the next start does not register again", started().contains(registerDevice.class.getName()));
    }

    @Test
    public void aRefusedRegistrationLeavesTheTokenInactive() throws Exception {
        loggedInDriver();
        BradWill.fcmTokenDao.insertToken("device-token");
        // The backend rejects this access token, so the answer carries no true status.
        BradWill.database.execSQL("UPDATE " + DatabaseHelper.tableUsers + " SET " + DatabaseHelper.columnUserAccessToken + " = 'expired'");
        ServiceController<registerDevice> service = Robolectric.buildService(registerDevice.class).create().startCommand(0, 1);
        // The service stops itself even when refused, because stopSelf comes after the status
        // check either way.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(BradWill.fcmTokenDao.hasActiveToken());
    }

    @Test
    public void theTokenTableKeepsOneRowWhoseStatusOnlyItsOwnTokenChanges() {
        BradWill.fcmTokenDao.insertToken("first");
        BradWill.fcmTokenDao.updateStatus("first", "1");
        assertTrue(BradWill.fcmTokenDao.hasActiveToken());
        // Storing a second token replaces the row and resets its status to inactive.
        BradWill.fcmTokenDao.insertToken("second");
        assertEquals("second", BradWill.fcmTokenDao.getToken());
        assertFalse("a new token starts inactive", BradWill.fcmTokenDao.hasActiveToken());
        // Status updates match on the token value, so the old token's update finds no row.
        BradWill.fcmTokenDao.updateStatus("first", "1");
        assertFalse("an old token changes nothing", BradWill.fcmTokenDao.hasActiveToken());
        BradWill.userDao.insertUser("1", "n", "e", "p", "", "a", "t");
        // insertUser also empties the token table.
        assertEquals("storing a driver drops the token", "", BradWill.fcmTokenDao.getToken());
    }

    @Test
    public void thePushBroadcastRunsTheRideCheck() throws Exception {
        onlineMainScreen();
        requestRide();
        // The ride is waiting but nothing has vibrated yet, so the alert below can only come from
        // the check the broadcast starts.
        assertFalse(vibrating());
        // The broadcast's action is the app's package constant.
        app().sendBroadcast(new Intent(AppConstants.APP_PACKAGE));
        waitFor(AppTest::vibrating);
        assertTrue(MainActivity.isInTrip);
    }
}
