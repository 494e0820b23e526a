/*
 * Base class for the Robolectric tests. It waits for the backend to accept connections, then makes
 * and logs in drivers through the backend's HTTP API. After each test it sets those drivers
 * offline and clears the app's static state, so the next test starts like a fresh launch. waitFor
 * drives the main looper until a condition holds, because the app's tasks finish on background
 * threads and report back through the looper. Screens, toasts and vibration are read from
 * Robolectric's shadows, and one-time codes are read from the backend's log file.
 */
package com.lorvalor.tisscabs_partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import app.data.DatabaseHelper;
import app.data.DatabaseManager;
import app.model.AlertHelper;
import app.model.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the job tests share: the app's own start per test, waiting for its tasks, and the backend
 * stand-in that the test run brings up (its log, target/backend.log, holds the SMS it sends).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Seeded from the clock so the numbers newPhone makes differ between runs that share one
     * backend. For example, a seed of 12345 makes the first number 0700012346.
     */
    static final AtomicInteger people = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    /**
     * These are the permissions grantAll gives the app, so screens that check them find them
     * granted.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.VIBRATE,
            Manifest.permission.GET_TASKS, Manifest.permission.WAKE_LOCK};

    @BeforeClass
    public static void backendIsUp() throws Exception {
        URL base = new URL(AppConstants.BASE_URL);
        // Up to 100 tries 100 ms apart give the backend about ten seconds to start. The first
        // connection that opens ends the wait and is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket(base.getHost(), base.getPort())) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("The backend stand-in is not up");
    }

    /** Drivers logged in by this test; they go offline after it, so the next test's rides are not theirs. */
    static final java.util.List<String> tokens = new java.util.ArrayList<>();

    /** The app's singletons outlive a test; the next test's start builds them again. */
    @After
    public void forgetTheApp() throws Exception {
        // Each driver logged in during the test is set unavailable, so it does not take rides
        // requested by the next test.
        for (String token : tokens) {
            post(AppConstants.BASE_URL + "driver_availability", token, "status", "0");
        }
        tokens.clear();
        // The app's static singletons and cached task results outlive a test in the same JVM.
        // Nulling them makes the next test's start rebuild them.
        DatabaseHelper.instance = null;
        DatabaseManager.instance = null;
        AlertHelper.ringtone = null;
        MainActivity.isInTrip = false;
        MainActivity.shouldDrawRoute = false;
        MainActivity.map = null;
        app.driver.RideStatusTask.rideJson = null;
        app.driver.RideStatusTask.rideId = null;
        app.driver.RideStatusTask.finalTotal = null;
        app.driver.RideCheckTask.rideJson = null;
        app.driver.RideCheckTask.state = null;
        app.driver.RideCheckTask.rideStatus = null;
        app.driver.DriverStatusTask.json = null;
        app.driver.DriverStatusCheckTask.json = null;
        app.driver.FloatingRideTask.rideJson = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static void goOffline() {
        // With no active network, the app's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static void goOnline() {
        // A connected wifi network restores the state that goOffline removes.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    public static <T extends Activity> T show(Class<T> screen) {
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the tasks' requests run. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is fifteen seconds. Each round runs what the main looper holds, then checks
        // the condition, then sleeps 20 ms so background requests can finish.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }

    /** The latest screen the app opened since the last look, leaving out permission requests; null if none. */
    public static Intent opened() {
        Intent latest = null;
        // Every pending start is taken off the list, so the next call sees only newer ones.
        // Permission requests are skipped, and the first other intent taken is kept.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (latest == null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                latest = next;
            }
        }
        return latest;
    }

    /** The next screen the app opens. */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda pass out the intent it found.
        waitFor(() -> (next[0] = opened()) != null);
        return next[0];
    }

    public static void assertOpens(Class<?> screen) {
        assertEquals(screen.getName(), nextScreen().getComponent().getClassName());
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts a form to the backend stand-in, as a rider or the server's other users would. */
    public static JSONObject post(String url, String token, String... fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        // A null token sends no Authorization header, as for rider and sign-up calls.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        StringBuilder form = new StringBuilder();
        // fields alternate name and value. Only values are encoded, so "Driver 0700012346" goes
        // out as name=Driver+0700012346.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Answers with a status of 400 or more are read from the error stream, so a refusal's JSON
        // body is returned instead of an exception.
        return new JSONObject(new String((connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The last SMS the stand-in sent to the phone, as it logged it. */
    public static String sms(String phone) throws Exception {
        // The code is the last non-space word of a line that starts with "SMS to" and the phone.
        // Pattern.quote keeps the phone literal.
        Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(phone) + ": .* (\\S+)$");
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/backend.log"))) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                // Later matches overwrite earlier ones, so the newest SMS wins; the result is null
                // when no line matched.
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** A rider's ride request from Westlands to CBD; returns the ride's id. */
    public static String requestRide() throws Exception {
        JSONObject answer = post(AppConstants.BASE_URL + "rider/request", null, "name", "Amina", "phone", "0711222333",
                "pickup", "Westlands", "pickup_lat", "-1.2676", "pickup_long", "36.8108",
                "destination", "CBD", "dest_lat", "-1.2864", "dest_long", "36.8172");
        // The answer itself is the failure message, so a refused request shows why it failed.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        return Integer.toString(answer.getInt("rideID"));
    }

    /** Whether the new-ride alert vibrates. */
    public static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    public static String newPhone() {
        return "07" + String.format("%08d", people.incrementAndGet());
    }

    /** A driver account made through the stand-in: {phone, email, password, name}. */
    public static String[] newDriver() throws Exception {
        String phone = newPhone();
        // Email, password and name are built from the phone, so each driver's fields are unique
        // too.
        String[] driver = {phone, "driver" + phone + "@mail.example", "secret" + phone, "Driver " + phone};
        // The three calls run in this order: register, verify with the code from the SMS, then set
        // the password. Each call uses the user id from registration.
        String id = post(AppConstants.BASE_URL + "register", null, "phone", phone, "name", driver[3],
                "email", driver[1], "passport", "P" + phone).getString("user_id");
        post(AppConstants.BASE_URL + "verify_otp", null, "user_id", id, "otp", sms(phone));
        post(AppConstants.BASE_URL + "driver/set_password", null, "userID", id, "new_password", driver[2]);
        return driver;
    }

    /** Logs a new driver in with the stand-in and stores it as the login task does; returns its token. */
    public static String loggedInDriver() throws Exception {
        return loggedIn(newDriver());
    }

    public static String loggedIn(String[] driver) throws Exception {
        // The phone is used as the username.
        JSONObject answer = post(AppConstants.BASE_URL + "driver/login", null, "username", driver[0], "password", driver[2]);
        JSONObject user = answer.getJSONObject("user");
        BradWill.userDao.insertUser(user.getString("user_id"), user.getString("name"), user.getString("email"),
                user.getString("phone"), "", user.getString("api_token"), answer.getString("access_token"));
        // The token is recorded so forgetTheApp can set this driver offline after the test.
        tokens.add(answer.getString("access_token"));
        return answer.getString("access_token");
    }
}
