/*
 * Drives the driver-side history and money screens end to end. Each test logs a driver in, creates
 * rides through the same endpoints the apps call, opens a screen and reads its static views once
 * the asynchronous load has filled them. The helpers trip and fare build a finished or cancelled
 * ride and read its final_total, so the expected commission, NHIF share and amounts are derived
 * from the backend's own fare rather than fixed numbers. Offline cases call goOffline and goOnline
 * around show or a panel click to check the retry panels and the connection toast.
 */
package com.lorvalor.tisscabs_partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.PaymentDialog;
import app.model.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 23: trips, trip details, remittance, withdrawals, NHIF and About. */
public class DriverScreensTest extends AppTest {
    /**
     * Set by each test from the login helper before trip or fare run, since both post with it.
     */
    String token;

    /** A ride brought in by a rider and driven to its end and close through the stand-in; returns its id. */
    String trip(boolean completed) throws Exception {
        // Sets availability to 1 before requestRide, the same first step the online main screen
        // setup takes.
        post(AppConstants.BASE_URL + "driver_availability", token, "status", "1");
        String ride = requestRide();
        if (!completed) {
            // The cancel is posted from the rider side with no token, so the driver never accepts
            // this ride.
            post(AppConstants.BASE_URL + "rider/cancel", null, "rideID", ride);
            return ride;
        }
        // Moves the ride through accept, start, end and close in that order. Each step's status
        // must be true, and the step name is the assertion message, so a failure names the
        // endpoint.
        for (String step : new String[]{"accept_ride", "ride/start", "ride/end", "driver/close_trip"}) {
            assertTrue(step, post(AppConstants.BASE_URL + step, token, "rideID", ride).getBoolean("status"));
        }
        return ride;
    }

    /**
     * Returns final_total exactly as the backend formats it, so screen texts can be compared as
     * strings. A missing rideDetails or payments object throws JSONException.
     */
    String fare(String ride) throws Exception {
        return post(AppConstants.BASE_URL + "driver/get_ride", token, "rideID", ride)
                .getJSONObject("rideDetails").getJSONObject("payments").getString("final_total");
    }

    /**
     * An id that is absent or not a TextView fails the test with an exception rather than an
     * assertion.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The finished ride is made first and the cancelled one second, so newest-first order puts the
     * cancelled ride at child 0 and the finished ride at child 2. Rides therefore sit at every
     * second child of the container.
     */
    @Test
    public void tripsListsFinishedAndCancelledRidesAndATapOpensTheDetails() throws Exception {
        token = loggedInDriver();
        String finished = trip(true);
        String cancelled = trip(false);
        show(TripsHistory.class);
        waitFor(() -> TripsHistory.container.getChildCount() > 0);

        View newest = TripsHistory.container.getChildAt(0);
        assertEquals(cancelled, text(newest, R.id.tripID));
        assertEquals("Cancelled", text(newest, R.id.tripStatus));
        View older = TripsHistory.container.getChildAt(2);
        assertEquals(finished, text(older, R.id.tripID));
        assertEquals("Finished", text(older, R.id.tripStatus));
        assertEquals("CBD", text(older, R.id.tripName));

        // The tap must start TripDetails carrying the same ride id, and
        // TripsHistory.overlayServiceEnabled must stay false.
        older.performClick();
        Intent details = nextScreen();
        assertEquals(TripDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(finished, details.getStringExtra(AppConstants.EXTRA_RIDE_ID));
        assertFalse(TripsHistory.overlayServiceEnabled);
    }

    /**
     * With no rides the empty panel replaces the list. Offline, a tap on that panel shows the
     * offline text and the connection toast instead of reloading.
     */
    @Test
    public void noTripsShowsTheEmptyPanelAndOfflineTheRetryPanel() throws Exception {
        token = loggedInDriver();
        show(TripsHistory.class);
        waitFor(() -> TripsHistory.noTripsLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, TripsHistory.container.getVisibility());

        goOffline();
        TripsHistory.noTripsLayout.performClick();
        assertEquals("You seem to be offline. Click to retry.", TripsHistory.messageText.getText().toString());
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The second show starts offline, so its load fails. The connection returns before the tap on
     * noInternetLayout, which must then reload the ride named in the intent extra.
     */
    @Test
    public void tripDetailsShowsPickupDestinationAndFare() throws Exception {
        token = loggedInDriver();
        String ride = trip(true);
        show(TripDetails.class, new Intent(app(), TripDetails.class).putExtra(AppConstants.EXTRA_RIDE_ID, ride));
        waitFor(() -> TripDetails.amountText.getText().length() > 0);
        assertEquals("Westlands", TripDetails.pickupText.getText().toString());
        assertEquals("CBD", TripDetails.destinationText.getText().toString());
        assertEquals(fare(ride), TripDetails.amountText.getText().toString());

        goOffline();
        show(TripDetails.class, new Intent(app(), TripDetails.class).putExtra(AppConstants.EXTRA_RIDE_ID, ride));
        goOnline();
        TripDetails.noInternetLayout.performClick();
        waitFor(() -> TripDetails.amountText.getText().length() > 0);
        assertEquals("the retry loads the ride", "Westlands", TripDetails.pickupText.getText().toString());
    }

    /**
     * Commission is a fifth of the fare. For a fare of 500 it is 100.0, which creditsText shows as
     * "100" because the int cast drops the fraction, and the first row shows as "100.00". One ride
     * gives three children.
     */
    @Test
    public void remittanceListsTheCommissionOwedAndItsPanelsRunItAgain() throws Exception {
        token = loggedInDriver();
        String ride = trip(true);
        show(Remittance.class);
        waitFor(() -> Remittance.creditContainer.getChildCount() == 3);
        double commission = Double.parseDouble(fare(ride)) * 0.2;
        assertEquals(Integer.toString((int) commission), Remittance.creditsText.getText().toString());
        View row = Remittance.creditContainer.getChildAt(0);
        assertEquals(String.format(java.util.Locale.US, "%.2f", commission), text(row, R.id.amount));
        assertEquals(View.GONE, Remittance.progressLayout.getVisibility());

        // A second finished ride followed by a tap on the empty-credits panel reloads the list, so
        // the count grows from 3 to 5. The no-internet panel tap reloads again, and the count is
        // still 5 once progress hides.
        trip(true);
        Remittance.noCreditsLayout.performClick();
        waitFor(() -> Remittance.creditContainer.getChildCount() == 5);
        assertEquals(View.VISIBLE, Remittance.container.getVisibility());
        Remittance.noInternetLayout.performClick();
        waitFor(() -> Remittance.progressLayout.getVisibility() == View.GONE && Remittance.creditContainer.getChildCount() == 5);
    }

    /**
     * newDriver supplies the password at driver[2] for the dialog. After a KES 50 withdrawal the
     * shown balance drops by 50, so 120.00 would read 70.00, and the newest row reads "- 50.00"
     * with today's date.
     */
    @Test
    public void withdrawalsShowTheWeekAndTheBalanceAndAWithdrawalLowersIt() throws Exception {
        String[] driver = newDriver();
        token = loggedIn(driver);
        trip(true);
        Withdrawals withdrawals = show(Withdrawals.class);
        waitFor(() -> Withdrawals.amountText.getVisibility() == View.VISIBLE);
        double balance = Double.parseDouble(Withdrawals.amountText.getText().toString());
        assertTrue(balance > 0);

        // The dialog is fetched as the latest shown dialog. Its fields are static on
        // PaymentDialog, while the submit button belongs to the instance.
        Withdrawals.withdrawButton.performClick();
        PaymentDialog dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        PaymentDialog.passwordField.setText(driver[2]);
        PaymentDialog.amountField.setText("50");
        dialog.submitButton.performClick();
        waitForToast("Withdrawal of KES 50.00 successful");
        assertOpens(MainActivity.class);
        assertFalse(dialog.isShowing());

        // Reopening offline and retrying online checks that the reload shows the balance and
        // history after the withdrawal.
        goOffline();
        show(Withdrawals.class);
        goOnline();
        Withdrawals.noInternetLayout.performClick();
        waitFor(() -> Withdrawals.creditContainer.getChildCount() == 3);
        assertEquals("a retry that loads hides the panel", View.GONE, Withdrawals.noInternetLayout.getVisibility());
        assertEquals(String.format(java.util.Locale.US, "%.2f", balance - 50), Withdrawals.amountText.getText().toString());
        assertEquals("- 50.00", text(Withdrawals.creditContainer.getChildAt(0), R.id.amount));
        assertEquals(BradWill.alertHelper.getCurrentDate(), text(Withdrawals.creditContainer.getChildAt(0), R.id.type));
    }

    /**
     * Submit checks in this order. Empty fields come first, with the password left blank. Then the
     * connection is checked, and the dialog stays open. Then the password goes to the backend,
     * which answers with a toast.
     */
    @Test
    public void theWithdrawDialogChecksItsFieldsTheConnectionAndThePassword() throws Exception {
        token = loggedInDriver();
        Withdrawals withdrawals = show(Withdrawals.class);
        // onClick is called directly with the button and must act the same as a tap.
        withdrawals.onClick(Withdrawals.withdrawButton);
        PaymentDialog dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        PaymentDialog.amountField.setText("10");
        dialog.submitButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());

        PaymentDialog.passwordField.setText("wrong");
        goOffline();
        dialog.submitButton.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        goOnline();
        dialog.submitButton.performClick();
        waitForToast("Wrong password");
    }

    /**
     * Each money screen opened offline shows N/A and its no-internet panel, and the last toast is
     * the connection message.
     */
    @Test
    public void withdrawalsAndRemittanceOfflineShowNA() throws Exception {
        token = loggedInDriver();
        goOffline();
        show(Withdrawals.class);
        assertEquals("N/A", Withdrawals.amountText.getText().toString());
        assertEquals(View.VISIBLE, Withdrawals.noInternetLayout.getVisibility());
        show(Remittance.class);
        assertEquals("N/A", Remittance.creditsText.getText().toString());
        assertEquals(View.VISIBLE, Remittance.noInternetLayout.getVisibility());
        show(NHIF.class);
        assertEquals("N/A", NHIF.creditsView.getText().toString());
        assertEquals(View.VISIBLE, NHIF.noInternetLayout.getVisibility());
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The NHIF share is 2.5 percent of the fare, so a fare of 400 gives 10.00 in both the first
     * row and creditsView. The row type is the first seven characters of the current date. The
     * national ID line is P followed by the stored phone number.
     */
    @Test
    public void nhifShowsTheMonthsTheActiveAmountAndTheNationalId() throws Exception {
        token = loggedInDriver();
        String ride = trip(true);
        show(NHIF.class);
        waitFor(() -> NHIF.creditContainer.getChildCount() == 3);
        String share = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(fare(ride)) * 0.025);
        LinearLayout rows = NHIF.creditContainer;
        assertEquals(BradWill.alertHelper.getCurrentDate().substring(0, 7), text(rows.getChildAt(0), R.id.type));
        assertEquals("Active", text(rows.getChildAt(0), R.id.name));
        assertEquals(share, text(rows.getChildAt(0), R.id.amount));
        assertEquals(share, NHIF.creditsView.getText().toString());
        assertEquals("National ID: P" + BradWill.userDao.getUserField(app.data.DatabaseHelper.columnUserPhone),
                NHIF.nationalIdView.getText().toString());
    }

    /**
     * Each link opens ACTION_VIEW with its page address, in link order. Mail goes through a
     * chooser whose wrapped intent addresses SUPPORT_EMAIL. The support number opens the dialer
     * until CALL_PHONE is granted and then places the call, and nothing further is started.
     */
    @Test
    public void aboutOpensItsPagesMailAndSupportCall() {
        About about = show(About.class);
        int[] links = {R.id.terms, R.id.privacy, R.id.cookies, R.id.powered};
        String[] pages = {"https://rides.example/terms_and_conditions", "https://rides.example/privacy_policy/",
                "https://rides.example/cookie_policy/", "http://vendor.example/"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent page = opened();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        about.emailView.performClick();
        Intent chooser = opened();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConstants.SUPPORT_EMAIL, mail.getData().getSchemeSpecificPart());
        about.phoneView.performClick();
        Intent dial = opened();
        assertEquals("without the call permission the dialer opens", Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppConstants.SUPPORT_PHONE, dial.getDataString());
        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        about.phoneView.performClick();
        Intent call = opened();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + AppConstants.SUPPORT_PHONE, call.getDataString());
        assertNull(opened());
    }
}
