/*
 * Reaches the CPF screens as a user would. fromTheDrawer() logs a driver in, waits for the map,
 * picks the drawer's CPF item and returns the opened CPF Register. member() makes an account by
 * posting straight to the pension register path and returns its ID number with the PIN texted to
 * its phone. loggedInCpf() signs such an account in through CPF Login and returns the Dashboard.
 * Checks read the latest toast, the screen opened next, the stored CPF row beside the driver's and
 * the top-up dialog's visibility.
 */
package com.lorvalor.tisscabs_partner.cpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.data.DatabaseHelper;
import app.dialog.CpfAmountDialog;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.AppTest;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27 to 32: the CPF pension module, reached from the main screen's drawer. */
public class CpfTest extends AppTest {

    /** A logged-in driver on the main screen, whose drawer's CPF item opens CPF registration. */
    static Register fromTheDrawer() throws Exception {
        grantAll();
        loggedInDriver();
        MainActivity main = show(MainActivity.class);
        // The drawer item is selected only once MainActivity.map is set, which may not yet hold
        // when show() returns.
        waitFor(() -> MainActivity.map != null);
        // Calls the selection handler with the menu item directly instead of tapping the drawer.
        main.onNavigationItemSelected(main.navigationView.menu.findItem(R.id.cpf));
        assertOpens(Register.class);
        return show(Register.class);
    }

    static String newIdNumber() {
        // Replaces the first three characters of a fresh phone with 3: a phone 0712345678 gives
        // 32345678.
        return "3" + newPhone().substring(3);
    }

    /** A CPF member registered with the stand-in: {id number, PIN}. */
    static String[] member() throws Exception {
        String id = newIdNumber(), phone = newPhone();
        post(AppConstants.PENSION_API_URL + "register", null, "identity_no", id, "surname", "Otieno",
                "mobile_no", phone, "beneficiary", "Achieng", "beneficiary_mobile", phone);
        // The PIN reaches the member only by SMS, so it is read from the phone's texts.
        return new String[]{id, sms(phone)};
    }

    static Dashboard loggedInCpf() throws Exception {
        return loggedInCpf(member());
    }

    static Dashboard loggedInCpf(String[] member) throws Exception {
        fromTheDrawer();
        Login login = show(Login.class);
        Login.idNumberField.setText(member[0]);
        Login.pinField.setText(member[1]);
        login.loginButton.performClick();
        assertOpens(Dashboard.class);
        return show(Dashboard.class);
    }

    @Test
    public void registrationPostsTheMemberAndOpensCpfLogin() throws Exception {
        Register register = fromTheDrawer();
        String phone = newPhone();
        Register.nameField.setText("Achieng");
        Register.surnameField.setText("Otieno");
        Register.phoneField.setText(phone);
        Register.idNumberField.setText(newIdNumber());
        register.registerButton.performClick();
        assertOpens(Login.class);
        assertEquals("Registration successful. Your PIN was sent by SMS", ShadowToast.getTextOfLatestToast());
        // CPF PINs are four digits, unlike the six-digit driver codes.
        assertTrue(sms(phone).matches("\\d{4}"));

        register.loginLinkView.performClick();
        assertOpens(Login.class);
    }

    @Test
    public void registrationChecksTheConnectionThenTheFieldsAndShowsARefusal() throws Exception {
        Register register = fromTheDrawer();
        String[] member = member();
        Register.nameField.setText("Achieng");
        Register.surnameField.setText("Otieno");
        Register.phoneField.setText(newPhone());
        register.registerButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());

        // An ID number already taken by member() is refused by the server, so that toast is
        // awaited and no screen opens.
        Register.idNumberField.setText(member[0]);
        register.registerButton.performClick();
        waitForToast("This ID number is already registered");
        assertNull(opened());

        goOffline();
        // With the ID field emptied the fill check would fail, yet offline the connection message
        // shows, so the connection is checked first.
        Register.idNumberField.setText("");
        register.registerButton.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresTheCpfUserApartFromTheDriverAndOpensTheDashboard() throws Exception {
        fromTheDrawer();
        String[] member = member();
        Login login = show(Login.class);
        Login.idNumberField.setText(member[0]);
        Login.pinField.setText(member[1]);
        login.loginButton.performClick();
        assertOpens(Dashboard.class);
        // The CPF login keeps its own row, and the driver's row stays as it was.
        assertTrue(BradWill.userDao.hasCpfUser());
        assertEquals(member[0], BradWill.userDao.getCpfUserField(DatabaseHelper.columnNationalId));
        assertEquals("Otieno", BradWill.userDao.getCpfUserField(DatabaseHelper.columnSurname));
        assertTrue("the driver stays stored", BradWill.userDao.hasUser());

        // With a CPF user stored, showing Login again goes straight to the Dashboard, yet its
        // fields still work for a second login.
        show(Login.class);
        assertOpens(Dashboard.class);
        String[] other = member();
        Login.idNumberField.setText(other[0]);
        Login.pinField.setText(other[1]);
        // The second Login instance is not kept, so its button is found through a static field's
        // root view.
        Login.idNumberField.getRootView().findViewById(R.id.login).performClick();
        assertOpens(Dashboard.class);
        assertEquals("a second login replaces the row", other[0], BradWill.userDao.getCpfUserField(DatabaseHelper.columnNationalId));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndTheForgotLinkOpensRecover() throws Exception {
        fromTheDrawer();
        String[] member = member();
        Login login = show(Login.class);
        Login.idNumberField.setText(member[0]);
        Login.pinField.setText("no");
        login.loginButton.performClick();
        waitForToast("Wrong ID number or PIN");
        assertFalse(BradWill.userDao.hasCpfUser());

        // An empty PIN fails locally, with no server reply to wait for.
        Login.pinField.setText("");
        login.loginButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());
        login.forgotPasswordView.performClick();
        assertOpens(Recover.class);
    }

    @Test
    public void resettingThePinOpensCpfLoginWhereTheNewPinWorks() throws Exception {
        fromTheDrawer();
        String[] member = member();
        Recover recover = show(Recover.class);
        Recover.idNumberField.setText(member[0]);
        recover.resetButton.performClick();
        // Only the ID is filled, so the missing new PIN gives the fill message.
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());
        Recover.pinField.setText("9876");
        recover.resetButton.performClick();
        assertOpens(Login.class);
        assertEquals("Your PIN was reset", ShadowToast.getTextOfLatestToast());

        Login login = show(Login.class);
        Login.idNumberField.setText(member[0]);
        Login.pinField.setText("9876");
        login.loginButton.performClick();
        assertOpens(Dashboard.class);
    }

    @Test
    public void theDashboardShowsTheBalanceAndATopUpRaisesIt() throws Exception {
        String[] member = member();
        Dashboard dashboard = loggedInCpf(member);
        // A new member's balance shows as 0 once the server's answer arrives.
        waitFor(() -> "0".contentEquals(Dashboard.creditsView.getText()));

        dashboard.topUpButton.performClick();
        CpfAmountDialog dialog = (CpfAmountDialog) ShadowDialog.getLatestDialog();
        CpfAmountDialog.amountField.setText("250");
        CpfAmountDialog.pinField.setText(member[1]);
        dialog.submitButton.performClick();
        // The amount is echoed with two decimals, and a successful payment closes the dialog.
        waitForToast("Payment of KES 250.00 received");
        assertFalse(dialog.isShowing());

        Dashboard.noCreditsLayout.performClick();
        // Tapping the no-credits layout must refresh the shown balance to 250.00.
        waitFor(() -> "250.00".contentEquals(Dashboard.creditsView.getText()));
    }

    @Test
    public void theTopUpDialogChecksItsFieldsAndTheConnection() throws Exception {
        Dashboard dashboard = loggedInCpf();
        dashboard.topUpButton.performClick();
        CpfAmountDialog dialog = (CpfAmountDialog) ShadowDialog.getLatestDialog();
        CpfAmountDialog.amountField.setText("100");
        dialog.submitButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());
        CpfAmountDialog.pinField.setText("1234");
        goOffline();
        dialog.submitButton.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
        // A failed submit keeps the dialog open; only cancel closes it.
        assertTrue(dialog.isShowing());
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineTheBalanceIsNA() throws Exception {
        loggedInCpf();
        goOffline();
        Dashboard dashboard = show(Dashboard.class);
        // Offline, the Dashboard shows N/A and its no-internet layout as soon as it is shown.
        assertEquals("N/A", Dashboard.creditsView.getText().toString());
        assertEquals(View.VISIBLE, Dashboard.noInternetLayout.getVisibility());
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
        // Retrying while still offline keeps that layout visible.
        Dashboard.noCreditsLayout.performClick();
        assertEquals(View.VISIBLE, Dashboard.noInternetLayout.getVisibility());
    }

    @Test
    public void logoutClearsTheCpfUserAndOpensCpfLogin() throws Exception {
        Dashboard dashboard = loggedInCpf();
        shadowOf(dashboard).clickMenuItem(R.id.logout);
        assertOpens(Login.class);
        assertFalse(BradWill.userDao.hasCpfUser());
        assertTrue("the driver stays logged in", BradWill.userDao.hasUser());

        // Overlays are allowed so that a bubble service could start at all; without this, the
        // final check would pass for the wrong reason.
        ShadowSettings.setCanDrawOverlays(true);
        // Drains every service start queued before, so the check after onStop() sees only what
        // onStop() started.
        while (shadowOf(app()).getNextStartedService() != null) {
        }
        dashboard.onStop();
        assertNull("leaving after logout starts no bubble", shadowOf(app()).getNextStartedService());
    }
}
