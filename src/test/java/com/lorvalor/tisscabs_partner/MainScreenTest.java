/*
 * Exercises the main screen of a logged-in driver. mainScreen grants permissions, optionally marks
 * the driver available, opens MainActivity and waits for the map, the matching availability panel
 * and the first ride status. Rides are then created and moved on through direct posts. poll
 * advances the main looper by the 3 s interval, so RideStatusTask reads the new state and updates
 * the static views, the map's polylines and markers, and the vibration alert. Tests reset
 * RideStatusTask statics such as rideId, rawJson and finalTotal to detect the next poll or to
 * imitate how a ride was found. Location tests inject a GPS fix and run the upload service.
 */
package com.lorvalor.tisscabs_partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.driver.RideCheckTask;
import app.driver.RideStatusTask;
import app.model.AppConstants;

import com.google.android.gms.maps.GoogleMap;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 8 to 17: the main screen, availability, rides, the route, the trip summary and location. */
public class MainScreenTest extends AppTest {
    /**
     * Token of the driver logged in by mainScreen, used to post ride steps as that driver.
     */
    String token;
    /**
     * The screen opened by mainScreen; pressBack and the drawer checks act on this instance.
     */
    MainActivity main;

    /** A logged-in driver, online or not, on the main screen after its first status poll and ride check. */
    MainActivity mainScreen(boolean online) throws Exception {
        // Permissions are granted before the screen is created, because creation requests them and
        // a denial opens the app settings instead.
        grantAll();
        token = loggedInDriver();
        if (online) {
            post(AppConstants.BASE_URL + "driver_availability", token, "status", "1");
        }
        main = show(MainActivity.class);
        View panel = online ? MainActivity.onlineLayout : MainActivity.offlineLayout;
        // A non-null RideStatusTask.rideJson marks that the first status poll has finished, so
        // each test starts from a settled screen.
        waitFor(() -> MainActivity.map != null && shown(panel) && RideStatusTask.rideJson != null);
        return main;
    }

    /** Lets the 3 s poll run once more, then waits for what it should show. */
    static void poll(java.util.function.BooleanSupplier shown) {
        // Advancing the paused looper by 3000 ms fires the pending poll. waitFor then covers work
        // that finishes after the looper step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(shown);
    }

    /** A Back press as a user makes it, through the screen's window. */
    void pressBack() {
        // Both halves of the key press go through the activity's dispatch, so an open drawer sees
        // Back before the screen handles it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A GPS fix at -1.3, 36.8, as the location provider reports it. */
    static void simulateFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-1.3);
        fix.setLongitude(36.8);
        fix.setTime(System.currentTimeMillis());
        // The fix carries a current timestamp and reaches the app's listeners through the
        // LocationManager shadow.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * isShown counts a view only when it and all its ancestors are visible and it is attached.
     */
    static boolean shown(View view) {
        return view.isShown();
    }

    /**
     * Clicks the first direct TextView child whose text equals the given text. Nested views are
     * not searched, and no match fails the test.
     */
    static void tap(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("No " + text);
    }

    /**
     * Touch mode is set first. The state read through drawerLayout.f(Gravity.START) must flip with
     * each options click. Of two Back presses, the first must only change that state, and the
     * second sends the app home. Each drawer item then opens its screen, and Logout returns to
     * Welcome with the stored user removed.
     */
    @Test
    public void theDrawerShowsTheDriverAndOpensEachScreen() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        mainScreen(false);
        assertTrue(main.headerNameView.getText().toString().startsWith("Driver "));
        assertTrue(main.headerEmailView.getText().toString().endsWith("@mail.example"));

        MainActivity.optionsMenuButton.performClick();
        assertTrue(main.drawerLayout.f(Gravity.START));
        MainActivity.optionsMenuButton.performClick();
        assertFalse(main.drawerLayout.f(Gravity.START));
        MainActivity.optionsMenuButton.performClick();
        // Discards any intent already recorded, so the null check after the first Back sees only
        // what Back started.
        opened();
        pressBack();
        assertFalse("Back closes the drawer first", main.drawerLayout.f(Gravity.START));
        assertNull("and opens no home screen", opened());
        pressBack();
        assertTrue("Back with the drawer closed goes home", opened().hasCategory(Intent.CATEGORY_HOME));

        String[] items = {"Trips", "About", "Remittance", "Withdrawals", "CPF pension", "NHIF"};
        Class<?>[] screens = {TripsHistory.class, About.class, Remittance.class, Withdrawals.class,
                com.lorvalor.tisscabs_partner.cpf.Register.class, NHIF.class};
        for (int i = 0; i < items.length; i++) {
            MainActivity.optionsMenuButton.performClick();
            tap(main.navigationView, items[i]);
            assertOpens(screens[i]);
            assertFalse(main.drawerLayout.f(Gravity.START));
        }
        tap(main.navigationView, "Logout");
        assertOpens(Welcome.class);
        assertFalse(BradWill.userDao.hasUser());
    }

    /**
     * Tapping the offline panel switches the driver online, answered by a Success toast; tapping
     * the online panel switches back.
     */
    @Test
    public void tappingThePanelsSwitchesTheDriverOnlineAndOffline() throws Exception {
        mainScreen(false);
        assertFalse(shown(MainActivity.onlineLayout));
        MainActivity.offlineLayout.performClick();
        waitFor(() -> shown(MainActivity.onlineLayout) && !shown(MainActivity.offlineLayout));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        MainActivity.onlineLayout.performClick();
        waitFor(() -> shown(MainActivity.offlineLayout) && !shown(MainActivity.onlineLayout));
    }

    /**
     * A requested ride reaches the driver on the next poll. The rider is shown with only accept
     * and reject, and vibration starts.
     */
    @Test
    public void aPendingRideShowsTheRiderWithAcceptAndRejectAndAlertsOnce() throws Exception {
        mainScreen(true);
        requestRide();
        poll(() -> shown(MainActivity.userLayout));
        assertEquals("Amina", MainActivity.userNameView.getText().toString());
        assertEquals("0711222333", MainActivity.phoneView.getText().toString());
        assertTrue(shown(MainActivity.acceptButton) && shown(MainActivity.rejectButton));
        assertFalse(shown(MainActivity.startTripButton) || shown(MainActivity.endTripButton) || shown(MainActivity.callUserButton));
        assertTrue(vibrating());

        ((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        RideStatusTask.rideId = null;
        poll(() -> RideStatusTask.rideId != null);
        assertFalse("the alert starts once per ride", vibrating());
    }

    /**
     * A cancel from the rider side must, on the next poll, hide the rider panel, stop vibration,
     * clear isInTrip and leave no polylines.
     */
    @Test
    public void aCancelledRideClearsTheMapAndStopsTheAlert() throws Exception {
        mainScreen(true);
        String ride = requestRide();
        poll(() -> shown(MainActivity.userLayout) && vibrating());
        post(AppConstants.BASE_URL + "rider/cancel", null, "rideID", ride);
        poll(() -> !shown(MainActivity.userLayout));
        assertFalse(vibrating());
        assertFalse(MainActivity.isInTrip);
        assertTrue(MainActivity.map.polylines.isEmpty());
    }

    /**
     * Accepting answers with the accepted toast and swaps accept for start and call. The poll
     * after that draws the route and ends vibration. The route starts at latitude -1.2676 and ends
     * at longitude 36.8172, and the markers are titled with the pickup and its time, then the
     * destination.
     */
    @Test
    public void acceptingShowsStartAndTheNextPollDrawsTheRoute() throws Exception {
        mainScreen(true);
        requestRide();
        poll(() -> shown(MainActivity.acceptButton));
        RideStatusTask.rawJson = null; // as when the ride came from the online ride check
        MainActivity.acceptButton.performClick();
        waitFor(() -> shown(MainActivity.startTripButton));
        assertEquals(AppConstants.STATUS_ACCEPTED, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(MainActivity.callUserButton));
        assertFalse(shown(MainActivity.acceptButton));

        poll(() -> !MainActivity.map.polylines.isEmpty());
        assertFalse("the alert has ended", vibrating());
        java.util.List<com.google.android.gms.maps.model.LatLng> route = MainActivity.map.polylines.get(0);
        assertEquals(-1.2676, route.get(0).latitude, 1e-5);
        assertEquals(36.8172, route.get(route.size() - 1).longitude, 1e-5);
        assertEquals("Westlands (4 min)", MainActivity.map.markers.get(0).title);
        assertEquals("CBD", MainActivity.map.markers.get(1).title);
    }

    @Test
    public void rejectingHidesTheRiderAsksForTheOverlayPermissionAndTheNextRideAlertsAgain() throws Exception {
        mainScreen(true);
        requestRide();
        poll(() -> shown(MainActivity.rejectButton) && vibrating());
        // The overlay dialog is dismissed first, so the later isShowing check proves that
        // rejecting shows it again.
        main.overlayDialog.dismiss();
        MainActivity.rejectButton.performClick();
        waitFor(() -> !shown(MainActivity.userLayout));
        assertEquals(AppConstants.STATUS_REJECTED, ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isInTrip);
        assertFalse(MainActivity.shouldShowFloatingWindow);
        assertTrue("without overlay permission the dialog shows again", main.overlayDialog.isShowing());
        // Waiting for a No ride answer confirms the poll saw the rejection before the next ride is
        // requested, which must alert again.
        poll(() -> RideStatusTask.rawJson != null && RideStatusTask.rawJson.contains("No ride"));
        assertFalse("the alert has ended", vibrating());

        requestRide();
        poll(() -> shown(MainActivity.rejectButton) && vibrating());
    }

    /**
     * Start and end swap the trip buttons. After the end the rider panel hides, and the next poll
     * sets finalTotal from the ride's final_total, sets timeTaken to 1 min and opens EndTrip.
     */
    @Test
    public void startAndEndSwitchTheButtonsThenTheSummaryOpens() throws Exception {
        mainScreen(true);
        String ride = requestRide();
        post(AppConstants.BASE_URL + "accept_ride", token, "rideID", ride);
        poll(() -> shown(MainActivity.startTripButton));
        MainActivity.startTripButton.performClick();
        waitFor(() -> shown(MainActivity.endTripButton) && !shown(MainActivity.startTripButton));
        MainActivity.endTripButton.performClick();
        waitFor(() -> !shown(MainActivity.userLayout));
        assertFalse(MainActivity.isInTrip);

        poll(() -> RideStatusTask.finalTotal != null);
        assertOpens(EndTrip.class);
        JSONObject payments = post(AppConstants.BASE_URL + "driver/get_ride", token, "rideID", ride)
                .getJSONObject("rideDetails").getJSONObject("payments");
        assertEquals(payments.getString("final_total"), RideStatusTask.finalTotal);
        assertEquals("1 min", RideStatusTask.timeTaken);
    }

    /**
     * Here the whole ride is moved on by posts, and the fare comes from the ride/end answer.
     * Closing EndTrip returns to MainActivity and clears EndTrip.isActive.
     */
    @Test
    public void theSummaryShowsFareAndTimeAndClosingReturnsToTheMainScreen() throws Exception {
        mainScreen(true);
        String ride = requestRide();
        post(AppConstants.BASE_URL + "accept_ride", token, "rideID", ride);
        post(AppConstants.BASE_URL + "ride/start", token, "rideID", ride);
        String fare = post(AppConstants.BASE_URL + "ride/end", token, "rideID", ride).getJSONObject("payments").getString("final_total");
        poll(() -> RideStatusTask.finalTotal != null);
        assertOpens(EndTrip.class);

        EndTrip endTrip = show(EndTrip.class);
        assertEquals(fare, endTrip.amountView.getText().toString());
        assertEquals("1 min", endTrip.timeView.getText().toString());
        endTrip.endButton.performClick();
        assertOpens(MainActivity.class);
        assertFalse(EndTrip.isActive);

        // Clearing finalTotal and rideId lets the next poll be detected. Its answer carries
        // continue true, yet no summary opens and finalTotal stays null, so a closed trip is
        // summarised once.
        RideStatusTask.finalTotal = null;
        RideStatusTask.rideId = null;
        show(MainActivity.class);
        waitFor(() -> RideStatusTask.rideId != null);
        assertTrue(RideStatusTask.rawJson.contains("\"continue\":true"));
        assertNull("a closed trip does not open the summary again", opened());
        assertNull(RideStatusTask.finalTotal);
    }

    /**
     * Starting a ride that is only pending, and accepting one the rider has cancelled, both end in
     * the generic error toast and leave the buttons unchanged.
     */
    @Test
    public void refusedRideAnswersShowTheGenericError() throws Exception {
        mainScreen(true);
        String ride = requestRide();
        poll(() -> shown(MainActivity.acceptButton));
        // startTripButton is hidden at this point, but performClick still runs its listener.
        MainActivity.startTripButton.performClick();
        waitForToast(AppConstants.MSG_GENERIC_ERROR);
        assertFalse("a pending ride can not start", shown(MainActivity.endTripButton));

        // Reset so waitForToast cannot match the toast left by the start attempt.
        ShadowToast.reset();
        post(AppConstants.BASE_URL + "rider/cancel", null, "rideID", ride);
        MainActivity.acceptButton.performClick();
        waitForToast(AppConstants.MSG_GENERIC_ERROR);
        assertFalse(shown(MainActivity.startTripButton));
    }

    /**
     * With rawJson null, reject answers with the generic error before any connection check.
     * Offline, every other button shows only the connection toast, and reject does the same once
     * rawJson holds any JSON.
     */
    @Test
    public void offlineTapsOnlyAskForAConnection() throws Exception {
        mainScreen(false);
        RideStatusTask.rawJson = null;
        MainActivity.rejectButton.performClick();
        assertEquals(AppConstants.MSG_GENERIC_ERROR, ShadowToast.getTextOfLatestToast());
        goOffline();
        View[] buttons = {MainActivity.acceptButton, MainActivity.onlineLayout, MainActivity.offlineLayout,
                MainActivity.startTripButton, MainActivity.endTripButton};
        for (View button : buttons) {
            // Reset for each button, so each assertion sees only that button's toast.
            ShadowToast.reset();
            button.performClick();
            assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
        }
        RideStatusTask.rawJson = "{}";
        MainActivity.rejectButton.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The call button dials the number shown in phoneView, using ACTION_CALL since mainScreen
     * granted the permissions. A blank number starts nothing and shows the call error toast.
     */
    @Test
    public void theCallButtonDialsTheRiderOrSaysItCanNot() throws Exception {
        mainScreen(false);
        MainActivity.phoneView.setText("0711222333");
        MainActivity.callUserButton.performClick();
        Intent call = opened();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0711222333", call.getDataString());

        MainActivity.phoneView.setText("  ");
        MainActivity.callUserButton.performClick();
        assertNull(opened());
        assertEquals(AppConstants.MSG_CALL_ERROR, ShadowToast.getTextOfLatestToast());
    }

    /**
     * A fix moves the camera to its latitude at zoom 16. Starting LocationBackgroundService stores
     * the fix in the locations JSON. After the service stops itself, a new rider request reports
     * the driver at the same coordinates, which shows the upload reached the backend.
     */
    @Test
    public void aLocationFixMovesTheCameraAndTheServiceUploadsIt() throws Exception {
        mainScreen(true);
        simulateFix();
        waitFor(() -> main.lastLocation != null);
        assertEquals(-1.3, MainActivity.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, MainActivity.map.getCameraPosition().zoom, 0);

        LocationBackgroundService service = Robolectric.buildService(LocationBackgroundService.class).create().startCommand(0, 1).get();
        JSONObject stored = new JSONObject(BradWill.userDao.getLocationsJson()).getJSONArray("Location").getJSONObject(0);
        assertEquals("-1.3", stored.getString("lat"));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        JSONObject seen = post(AppConstants.BASE_URL + "rider/request", null, "name", "Ali", "phone", "0722000000",
                "pickup", "A", "pickup_lat", "-1.3", "pickup_long", "36.8", "destination", "B", "dest_lat", "-1.31", "dest_long", "36.81")
                .getJSONObject("driver_location");
        assertEquals("-1.3", seen.getString("lat"));
        assertEquals("36.8", seen.getString("long"));
    }

    @Test
    public void aFixDuringAStartedRideDrawsTheRouteFromThereToTheDestination() throws Exception {
        mainScreen(true);
        String ride = requestRide();
        post(AppConstants.BASE_URL + "accept_ride", token, "rideID", ride);
        post(AppConstants.BASE_URL + "ride/start", token, "rideID", ride);
        // The ride check runs directly, so the screen learns of the started ride without waiting
        // for a poll. The fix then redraws the route from -1.3 to the destination latitude
        // -1.2864.
        new RideCheckTask(main).execute((Object[]) new String[0]);
        waitFor(() -> RideCheckTask.dataLoaded);
        simulateFix();
        waitFor(() -> main.lastLocation != null);
        java.util.List<com.google.android.gms.maps.model.LatLng> route = MainActivity.map.polylines.get(0);
        assertEquals(-1.3, route.get(0).latitude, 1e-9);
        assertEquals(-1.2864, route.get(route.size() - 1).latitude, 1e-9);
    }

    /**
     * deleteLocations leaves an empty Location array. Two inserts leave only the second fix, with
     * its values stored as strings in the order lat, long, timestamp.
     */
    @Test
    public void theLocationsJsonKeepsOnlyTheLatestFix() throws Exception {
        mainScreen(false);
        BradWill.userDao.deleteLocations();
        assertEquals("{\"Location\":[]}", BradWill.userDao.getLocationsJson());
        BradWill.userDao.insertLocation("1.5", "2.5", "100");
        BradWill.userDao.insertLocation("3.5", "4.5", "200");
        JSONArray rows = new JSONObject(BradWill.userDao.getLocationsJson()).getJSONArray("Location");
        assertEquals(1, rows.length());
        assertEquals("{\"lat\":\"3.5\",\"long\":\"4.5\",\"timestamp\":\"200\",\"userID\":\"\",\"campaignID\":\"\"}",
                rows.getJSONObject(0).toString());
    }

    /**
     * Creating the screen requests ten permissions with code 1000, and resuming without location
     * asks again with 5445. A result that denies any permission opens the app details settings
     * with a toast. Back on the screen is consumed and sends the app home.
     */
    @Test
    public void theMainScreenAsksForItsPermissionsAndADenialOpensTheSettings() throws Exception {
        loggedInDriver();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity screen = controller.get();
        assertEquals(1000, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(10, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        controller.start().resume();
        assertEquals("without location the resume asks for it", 5445, shadowOf(screen).getLastRequestedPermission().requestCode);

        // The first grant is 0, which is PERMISSION_GRANTED. The single denial beside it is enough
        // to open the settings.
        screen.onRequestPermissionsResult(1000, new String[]{"a", "b"}, new int[]{0, PackageManager.PERMISSION_DENIED});
        Intent settings = opened();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(AppConstants.MSG_PERMISSION_NAVIGATE, ShadowToast.getTextOfLatestToast());

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(opened().hasCategory(Intent.CATEGORY_HOME));
    }
}
