/*
 * Drives the driver-account screens through their click handlers and judges each step by the
 * screen opened next, the latest toast, the stored user row or the code texted to a phone. Screen
 * fields are static, so they are set on the class after show() builds the screen and before the
 * click reads them. registered() chains the registration steps and hands back the opened
 * TwoFactor, which the code, resend and password tests continue from; RegisterTask.userId carries
 * the new account's id between those screens. Toasts that follow a server reply are waited for,
 * while those from local checks are asserted right after the click.
 */
package com.lorvalor.tisscabs_partner.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;

import app.data.DatabaseHelper;
import app.driver.RegisterTask;
import app.model.AppConstants;

import com.lorvalor.tisscabs_partner.AppTest;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.Welcome;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 7: Welcome and the driver account. */
public class AuthTest extends AppTest {

    @Test
    public void welcomeAsksForPermissionsThenOpensLoginAndRegister() {
        Welcome welcome = show(Welcome.class);
        // Welcome asks for its permissions as soon as it is shown; an empty request fails here.
        assertTrue(shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length > 0);
        welcome.loginButton.performClick();
        // Before any grant the login click opens nothing.
        assertNull("nothing opens without the permissions", opened());

        grantAll();
        welcome.loginButton.performClick();
        assertOpens(Login.class);
        welcome.registerButton.performClick();
        assertOpens(Register.class);
    }

    @Test
    public void welcomeSendsAStoredDriverToTheMainScreen() throws Exception {
        loggedInDriver();
        Welcome asking = show(Welcome.class);
        assertNull(opened());
        grantAll();
        // PERMISSION_GRANTED is 0, so a fresh int array reports every permission granted, with
        // request code 1.
        asking.onRequestPermissionsResult(1, asking.permissions, new int[asking.permissions.length]);
        assertOpens(MainActivity.class);

        // With a stored driver, a newly shown Welcome goes to MainActivity at once, and even the
        // register button leads there.
        Welcome welcome = show(Welcome.class);
        assertOpens(MainActivity.class);
        welcome.registerButton.performClick();
        assertOpens(MainActivity.class);
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettingsAndBackGoesHome() {
        Welcome welcome = show(Welcome.class);
        // One PERMISSION_DENIED among grants (the zeros) is enough to send the user to this
        // package's app settings page.
        welcome.onRequestPermissionsResult(1, welcome.permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0, 0, 0, 0});
        Intent settings = opened();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertEquals(AppConstants.MSG_PERMISSION_NAVIGATE, ShadowToast.getTextOfLatestToast());

        // Back is consumed, starts the home screen and leaves the activity unfinished.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(opened().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void registrationPostsTheDriverAndOpensTheSmsCodeScreen() throws Exception {
        String phone = newPhone();
        registered(phone);
        // The registration code is six digits; the wrong-code test relies on that when it picks
        // its bad code.
        assertTrue(sms(phone).matches("\\d{6}"));
        assertTrue(RegisterTask.userId != null && !RegisterTask.userId.isEmpty());
    }

    @Test
    public void registrationReportsOnlyTheFirstFailedCheck() {
        Register register = show(Register.class);
        Register.nameField.setText("Jane");
        Register.emailField.setText("not an email");
        Register.phoneField.setText("call me");
        register.registerButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());

        Register.passportField.setText("A1234567");
        register.registerButton.performClick();
        assertEquals("Phone looks Invalid", ShadowToast.getTextOfLatestToast());

        Register.phoneField.setText("0712345678");
        register.registerButton.performClick();
        assertEquals("Email looks Invalid", ShadowToast.getTextOfLatestToast());
        // None of the failed checks may start another screen.
        assertNull(opened());
    }

    /** Registers through the screens, checks that TwoFactor opens and shows it. */
    TwoFactor registered(String phone) {
        Register register = show(Register.class);
        Register.nameField.setText("Sam Driver");
        Register.emailField.setText("sam" + phone + "@mail.example");
        Register.phoneField.setText(phone);
        Register.passportField.setText("B7654321");
        register.registerButton.performClick();
        assertOpens(TwoFactor.class);
        return show(TwoFactor.class);
    }

    @Test
    public void theSmsCodeConfirmsThePhoneAndOpensSetPassword() throws Exception {
        String phone = newPhone();
        TwoFactor twoFactor = registered(phone);
        TwoFactor.smsCodeField.setText(sms(phone));
        twoFactor.nextLayout.performClick();
        assertOpens(SetPassword.class);
    }

    @Test
    public void aWrongCodeIsRefusedAndResendSendsANewOne() throws Exception {
        String phone = newPhone();
        TwoFactor twoFactor = registered(phone);
        String first = sms(phone);
        // Picks a code sure to differ from the sent one: if the texted code is 000000, 111111 is
        // typed, otherwise 000000.
        TwoFactor.smsCodeField.setText(first.equals("000000") ? "111111" : "000000");
        twoFactor.nextLayout.performClick();
        waitForToast("An Error Occured, Please Retry");

        String userId = RegisterTask.userId;
        twoFactor.resendCodeView.performClick();
        // Only the start of the toast is matched, as the rest of its text varies.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("A verification code was sent"));
        assertEquals("the same account gets the new code", userId, RegisterTask.userId);
        assertNull("the code screen stays", opened());
        // sms(phone) is read again after the resend and must give the newer code for SetPassword
        // to open.
        TwoFactor.smsCodeField.setText(sms(phone));
        twoFactor.nextLayout.performClick();
        assertOpens(SetPassword.class);
    }

    @Test
    public void theNewPasswordIsSetAndLoginOpens() throws Exception {
        String phone = newPhone();
        TwoFactor twoFactor = registered(phone);
        TwoFactor.smsCodeField.setText(sms(phone));
        twoFactor.nextLayout.performClick();
        assertOpens(SetPassword.class);

        SetPassword setPassword = show(SetPassword.class);
        SetPassword.setPasswordField.setText("Pass1234");
        SetPassword.confirmPasswordField.setText("Pass1234");
        setPassword.nextLayout.performClick();
        assertOpens(Login.class);
    }

    @Test
    public void setPasswordChecksFillThenMatchThenConnection() {
        SetPassword setPassword = show(SetPassword.class);
        SetPassword.setPasswordField.setText("abc");
        setPassword.nextLayout.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());

        SetPassword.confirmPasswordField.setText("abd");
        setPassword.nextLayout.performClick();
        assertEquals("Passwords seem not to Match", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next assert cannot pass on the mismatch toast already shown.
        ShadowToast.reset();
        // ABC with a trailing space differs from abc only in case and spacing, so this shows that
        // the comparison is exact.
        SetPassword.confirmPasswordField.setText("ABC ");
        setPassword.nextLayout.performClick();
        assertEquals("letter case and spaces count", "Passwords seem not to Match", ShadowToast.getTextOfLatestToast());

        // Offline with matching passwords gives the connection message, so connectivity is checked
        // only after fill and match.
        goOffline();
        SetPassword.confirmPasswordField.setText("abc");
        setPassword.nextLayout.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresTheDriverAndOpensTheMainScreen() throws Exception {
        // newDriver() gives phone, email, password and name at indexes 0 to 3, as the asserts
        // below read them.
        String[] driver = newDriver();
        Login login = show(Login.class);
        Login.emailField.setText(driver[1]);
        Login.passwordField.setText(driver[2]);
        login.loginButton.performClick();

        assertOpens(MainActivity.class);
        assertTrue(BradWill.userDao.hasUser());
        assertEquals(driver[3], BradWill.userDao.getUserField(DatabaseHelper.columnUserName));
        assertEquals(driver[0], BradWill.userDao.getUserField(DatabaseHelper.columnUserPhone));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStoresNothing() throws Exception {
        String[] driver = newDriver();
        Login login = show(Login.class);
        // Logs in with the phone in the email field, so either identifier is accepted there.
        Login.emailField.setText(driver[0]);
        Login.passwordField.setText("wrong");
        login.loginButton.performClick();
        waitForToast("Wrong email, phone or password");
        // A refused login leaves no user row.
        assertFalse(BradWill.userDao.hasUser());
    }

    @Test
    public void loginChecksTheFieldsBeforeTheConnection() {
        Login login = show(Login.class);
        // Offline from the start, yet the fill message comes first, so the fields are checked
        // before the connection.
        goOffline();
        Login.emailField.setText("someone");
        login.loginButton.performClick();
        assertEquals(AppConstants.MSG_ENTER_ALL_FIELDS, ShadowToast.getTextOfLatestToast());
        Login.passwordField.setText("secret");
        login.loginButton.performClick();
        assertEquals(AppConstants.MSG_CHECK_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordSendsANewOneAndReturnsToLoginWithThePhone() throws Exception {
        String[] driver = newDriver();
        Login login = show(Login.class);
        login.forgotPasswordView.performClick();
        assertOpens(Recover.class);

        Recover recover = show(Recover.class);
        Recover.phoneField.setText(driver[0]);
        recover.recoverButton.performClick();
        // Recover starts Login with an intent; that intent is passed to show() below so Login can
        // read the phone from it.
        Intent back = nextScreen();
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        String newPassword = sms(driver[0]);
        // The texted password must replace the old one.
        assertNotEquals(driver[2], newPassword);

        show(Login.class, back);
        assertEquals(driver[0], Login.emailField.getText().toString());
        Login.passwordField.setText(newPassword);
        // The Login built by show() is not kept, so its login button is found through a static
        // field's root view.
        Login.emailField.getRootView().findViewById(com.lorvalor.tisscabs_partner.R.id.login).performClick();
        assertOpens(MainActivity.class);
    }

    @Test
    public void anUnknownPhoneIsRefusedByRecover() {
        Recover recover = show(Recover.class);
        // 0000 belongs to no registered driver.
        Recover.phoneField.setText("0000");
        recover.recoverButton.performClick();
        waitForToast("No account uses this phone number");
    }
}
