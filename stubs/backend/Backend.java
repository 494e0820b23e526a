// Stand-in for the taxi service's backend, its pension (CPF) API and the Directions API: a small HTTP server with an in-memory store, for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Usage: java backend.Backend PORT [LOG]. The app's paths are under /api/ and /pension/; the directions
 * service is at /maps/api/directions/json. Riders bring rides in with /api/rider/request and
 * /api/rider/cancel. Each request is logged in one line, and each SMS the service would send is
 * printed, on the standard output and in the LOG file when one is given.
 */
public class Backend {
    static final String PENDING = "Ride Pending", ACCEPTED = "Ride Accepted", STARTED = "Ride Started",
            ENDED = "Ride Ended", CANCELLED = "Ride Cancelled";
    /** Fare: a base, a rate per km and a rate per minute; the company's commission and NHIF share of it. */
    static final double BASE_FARE = 100, PER_KM = 50, PER_MINUTE = 5, COMMISSION = 0.2, NHIF = 0.025;

    static class Driver {
        String id, name, email, phone, passport, otp, password, token, apiToken, deviceToken;
        boolean verified, online;
        JsonObject location;
        double wallet;
        Ride ride;
        final List<String[]> withdrawals = new ArrayList<>();
    }

    static class Ride {
        int id;
        Driver driver;
        String rider, phone, pickup, destination, status = PENDING, timeTaken, date, closedAt;
        double pickupLat, pickupLong, destLat, destLong, fare;
        long startedAt;
        boolean closed;
    }

    static class Member {
        int clientId;
        String idNumber, surname, lastname, mobile, pin, token;
        Double balance;
    }

    final SecureRandom random = new SecureRandom();
    final List<Driver> drivers = new ArrayList<>();
    final List<Ride> rides = new ArrayList<>();
    final List<Member> members = new ArrayList<>();

    static PrintStream log;

    static void log(String line) {
        System.out.println(line);
        if (log != null) {
            log.println(line);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            log = new PrintStream(new FileOutputStream(args[1], true), true, "UTF-8");
        }
        Backend backend = new Backend();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", backend::handle);
        server.start();
        log("Backend stand-in listening on http://localhost:" + args[0] + "/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        int code = 200;
        JsonObject answer;
        try {
            answer = answer(path, form, token);
        } catch (Unauthenticated e) {
            code = 401;
            answer = new JsonObject();
            answer.addProperty("message", "Unauthenticated.");
        }
        if (answer == null) {
            code = 404;
            answer = new JsonObject();
            answer.addProperty("message", "Not found: " + path);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        log(exchange.getRequestMethod() + " " + path + " " + form.keySet() + " -> " + code + " " + answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class Unauthenticated extends RuntimeException {
    }

    /** Form fields by name; a repeated field keeps its last value. */
    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    JsonObject answer(String path, Map<String, String> f, String token) {
        switch (path) {
            case "/api/register": return register(f);
            case "/api/verify_otp": return verifyOtp(f);
            case "/api/driver/set_password": return setPassword(f);
            case "/api/driver/login": return login(f);
            case "/api/forgot_password": return forgotPassword(f);
            case "/api/rider/request": return requestRide(f);
            case "/api/rider/cancel": return cancelRide(f);
            case "/api/resetPin": return resetPin(f);
            case "/pension/register": return cpfRegister(f);
            case "/pension/login": return cpfLogin(f);
            case "/pension/balance": return cpfBalance(member(token));
            case "/api/makepayment": return cpfPay(member(token), f);
            case "/maps/api/directions/json": return directions(f);
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        Driver driver = driver(token);
        switch (path) {
            case "/api/driver/status": return status(driver.online, null);
            case "/api/driver_availability": return availability(driver, f);
            case "/api/driver/check/ride": return checkRide(driver);
            case "/api/accept_ride": return move(driver, f, PENDING, ACCEPTED);
            case "/api/reject_ride": return reject(driver, f);
            case "/api/ride/start": return move(driver, f, ACCEPTED, STARTED);
            case "/api/ride/end": return move(driver, f, STARTED, ENDED);
            case "/api/driver/close_trip": return closeTrip(driver, f);
            case "/api/driver/get_ride": return getRide(driver, f);
            case "/api/driver/trips": return trips(driver);
            case "/api/driver/remittance/report": return remittance(driver, f);
            case "/api/rider/withdraw/stats": return withdrawStats(driver, f);
            case "/api/rider/withdraw": return withdraw(driver, f);
            case "/api/driver/nhif/statement": return nhif(driver, f);
            case "/api/driver/location": return location(driver, f);
            case "/api/driver/device": return device(driver, f);
        }
        return null;
    }

    static JsonObject status(Object status, String message) {
        JsonObject answer = new JsonObject();
        if (status instanceof Boolean) {
            answer.addProperty("status", (Boolean) status);
        } else {
            answer.addProperty("status", (Integer) status);
        }
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    static boolean filled(Map<String, String> f, String... names) {
        for (String name : names) {
            if (f.getOrDefault(name, "").trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    static void sms(String phone, String text) {
        log("SMS to " + phone + ": " + text);
    }

    Driver driver(String token) {
        for (Driver driver : drivers) {
            if (token.equals(driver.token)) {
                return driver;
            }
        }
        throw new Unauthenticated();
    }

    Member member(String token) {
        for (Member member : members) {
            if (token.equals(member.token)) {
                return member;
            }
        }
        throw new Unauthenticated();
    }

    // ---- Driver account

    JsonObject register(Map<String, String> f) {
        if (!filled(f, "phone", "name", "email", "passport")) {
            return status(false, "All fields are required");
        }
        Driver driver = null;
        for (Driver known : drivers) {
            if (known.phone.equals(f.get("phone").trim())) {
                driver = known;
            }
        }
        if (driver != null && driver.password != null) {
            return status(false, "This phone number is already registered");
        }
        if (driver == null) {
            driver = new Driver();
            driver.id = Integer.toString(drivers.size() + 1);
            drivers.add(driver);
        }
        driver.phone = f.get("phone").trim();
        driver.name = f.get("name").trim();
        driver.email = f.get("email").trim();
        driver.passport = f.get("passport").trim();
        driver.otp = digits(6);
        sms(driver.phone, "Your verification code is " + driver.otp);
        JsonObject answer = status(true, "A verification code was sent to " + driver.phone);
        answer.addProperty("user_id", driver.id);
        return answer;
    }

    Driver byId(String id) {
        for (Driver driver : drivers) {
            if (driver.id.equals(id)) {
                return driver;
            }
        }
        return null;
    }

    JsonObject verifyOtp(Map<String, String> f) {
        Driver driver = byId(f.get("user_id"));
        if (driver == null || driver.otp == null || !driver.otp.equals(f.getOrDefault("otp", "").trim())) {
            return status(false, "Wrong verification code");
        }
        driver.verified = true;
        return status(true, "Phone number verified");
    }

    JsonObject setPassword(Map<String, String> f) {
        Driver driver = byId(f.get("userID"));
        if (driver == null || !driver.verified) {
            return status(false, "Verify your phone number first");
        }
        if (!filled(f, "new_password")) {
            return status(false, "Enter a password");
        }
        driver.password = f.get("new_password");
        return status(true, "Password set");
    }

    JsonObject login(Map<String, String> f) {
        String username = f.getOrDefault("username", "").trim();
        for (Driver driver : drivers) {
            if (driver.password != null && driver.password.equals(f.get("password"))
                    && (driver.phone.equals(username) || driver.email.equalsIgnoreCase(username))) {
                driver.token = UUID.randomUUID().toString();
                driver.apiToken = UUID.randomUUID().toString();
                JsonObject user = new JsonObject();
                user.addProperty("user_id", driver.id);
                user.addProperty("name", driver.name);
                user.addProperty("email", driver.email);
                user.addProperty("phone", driver.phone);
                user.addProperty("pic", "");
                user.addProperty("api_token", driver.apiToken);
                JsonObject answer = status(true, "Welcome " + driver.name);
                answer.addProperty("access_token", driver.token);
                answer.add("user", user);
                return answer;
            }
        }
        return status(false, "Wrong email, phone or password");
    }

    JsonObject forgotPassword(Map<String, String> f) {
        for (Driver driver : drivers) {
            if (driver.password != null && driver.phone.equals(f.getOrDefault("phone", "").trim())) {
                driver.password = digits(8);
                sms(driver.phone, "Your new password is " + driver.password);
                return status(true, "A new password was sent to " + driver.phone);
            }
        }
        return status(false, "No account uses this phone number");
    }

    JsonObject availability(Driver driver, Map<String, String> f) {
        String wanted = f.getOrDefault("status", "");
        if (!wanted.equals("1") && !wanted.equals("0")) {
            return status(false, "Unknown availability");
        }
        driver.online = wanted.equals("1");
        return status(true, driver.online ? "You are online" : "You are offline");
    }

    // ---- Rides

    static double km(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1), dLong = Math.toRadians(long2 - long1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLong / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    JsonObject requestRide(Map<String, String> f) {
        if (!filled(f, "name", "phone", "pickup", "pickup_lat", "pickup_long", "destination", "dest_lat", "dest_long")) {
            return status(false, "All fields are required");
        }
        Driver driver = null;
        for (Driver candidate : drivers) {
            Ride current = candidate.ride;
            if (candidate.online && (current == null || current.closed || current.status.equals(CANCELLED))) {
                driver = candidate;
                break;
            }
        }
        if (driver == null) {
            return status(false, "No driver is available");
        }
        Ride ride = new Ride();
        ride.id = rides.size() + 1;
        ride.driver = driver;
        ride.rider = f.get("name");
        ride.phone = f.get("phone");
        ride.pickup = f.get("pickup");
        ride.destination = f.get("destination");
        ride.pickupLat = Double.parseDouble(f.get("pickup_lat"));
        ride.pickupLong = Double.parseDouble(f.get("pickup_long"));
        ride.destLat = Double.parseDouble(f.get("dest_lat"));
        ride.destLong = Double.parseDouble(f.get("dest_long"));
        ride.date = today("yyyy-MM-dd");
        rides.add(ride);
        driver.ride = ride;
        JsonObject answer = status(true, "Your driver is " + driver.name);
        answer.addProperty("rideID", ride.id);
        answer.addProperty("driver", driver.name);
        answer.add("driver_location", driver.location == null ? JsonNull.INSTANCE : driver.location);
        answer.addProperty("time_estimate", estimate(ride));
        return answer;
    }

    /** Minutes for the trip at 30 km/h. */
    static String estimate(Ride ride) {
        return Math.max(1, Math.round(km(ride.pickupLat, ride.pickupLong, ride.destLat, ride.destLong) * 2)) + " min";
    }

    Ride ride(String id) {
        for (Ride ride : rides) {
            if (Integer.toString(ride.id).equals(id)) {
                return ride;
            }
        }
        return null;
    }

    JsonObject cancelRide(Map<String, String> f) {
        Ride ride = ride(f.get("rideID"));
        if (ride == null || !(ride.status.equals(PENDING) || ride.status.equals(ACCEPTED))) {
            return status(false, "This ride can not be cancelled");
        }
        ride.status = CANCELLED;
        return status(true, "Ride cancelled");
    }

    JsonObject details(Ride ride) {
        JsonObject details = new JsonObject();
        details.addProperty("rideID", ride.id);
        details.addProperty("ride_status", ride.status);
        details.addProperty("user", ride.rider);
        details.addProperty("phone", ride.phone);
        details.addProperty("pickup", ride.pickup);
        details.addProperty("destination", ride.destination);
        details.addProperty("pickup_lat", Double.toString(ride.pickupLat));
        details.addProperty("pickup_long", Double.toString(ride.pickupLong));
        details.addProperty("dest_lat", Double.toString(ride.destLat));
        details.addProperty("dest_long", Double.toString(ride.destLong));
        details.addProperty("time_estimate", estimate(ride));
        // A closed ride lets the driver continue: the app no longer shows its summary.
        details.addProperty("continue", ride.closed);
        JsonObject payments = new JsonObject();
        payments.addProperty("final_total", money(ride.fare));
        payments.addProperty("time_taken", ride.timeTaken == null ? "" : ride.timeTaken);
        details.add("payments", payments);
        return details;
    }

    JsonObject checkRide(Driver driver) {
        if (driver.ride == null) {
            return status(false, "No ride");
        }
        JsonObject answer = status(true, null);
        answer.add("rideDetails", details(driver.ride));
        return answer;
    }

    /** The driver's ride named by the form, in the given state. */
    Ride own(Driver driver, Map<String, String> f, String state) {
        Ride ride = ride(f.get("rideID"));
        return ride != null && ride.driver == driver && ride.status.equals(state) ? ride : null;
    }

    JsonObject move(Driver driver, Map<String, String> f, String from, String to) {
        Ride ride = own(driver, f, from);
        if (ride == null) {
            return status(false, "This ride is not " + from.replace("Ride ", "").toLowerCase(Locale.US));
        }
        ride.status = to;
        if (to.equals(STARTED)) {
            ride.startedAt = System.currentTimeMillis();
        }
        JsonObject answer = status(true, to);
        if (to.equals(ENDED)) {
            long minutes = Math.max(1, (System.currentTimeMillis() - ride.startedAt + 59999) / 60000);
            ride.fare = Math.round(BASE_FARE + PER_KM * km(ride.pickupLat, ride.pickupLong, ride.destLat, ride.destLong)
                    + PER_MINUTE * minutes);
            ride.timeTaken = minutes + " min";
            answer.add("payments", details(ride).get("payments"));
        }
        return answer;
    }

    JsonObject reject(Driver driver, Map<String, String> f) {
        Ride ride = own(driver, f, PENDING);
        if (ride == null) {
            return status(false, "This ride is not pending");
        }
        ride.status = "Ride Rejected";
        driver.ride = null;
        return status(true, "Ride rejected");
    }

    JsonObject closeTrip(Driver driver, Map<String, String> f) {
        Ride ride = own(driver, f, ENDED);
        if (ride == null || ride.closed) {
            return status(false, "This trip is not waiting to be closed");
        }
        ride.closed = true;
        ride.closedAt = today("HH:mm");
        driver.wallet += ride.fare * (1 - COMMISSION - NHIF);
        return status(true, "Trip closed");
    }

    JsonObject getRide(Driver driver, Map<String, String> f) {
        Ride ride = ride(f.get("rideID"));
        if (ride == null || ride.driver != driver) {
            return status(false, "Ride not found");
        }
        JsonObject answer = status(true, null);
        answer.add("rideDetails", details(ride));
        return answer;
    }

    List<Ride> ridesOf(Driver driver, boolean closedOnly) {
        List<Ride> list = new ArrayList<>();
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride ride = rides.get(i);
            if (ride.driver == driver && !ride.status.equals("Ride Rejected") && (!closedOnly || ride.closed)) {
                list.add(ride);
            }
        }
        return list;
    }

    JsonObject trips(Driver driver) {
        JsonArray history = new JsonArray();
        for (Ride ride : ridesOf(driver, false)) {
            JsonObject trip = new JsonObject();
            trip.addProperty("rideID", Integer.toString(ride.id));
            trip.addProperty("destination", ride.destination);
            trip.addProperty("date", ride.date);
            trip.addProperty("ride_status", ride.status);
            history.add(trip);
        }
        JsonObject answer = status(true, null);
        answer.add("rideHistory", history);
        return answer;
    }

    static int limit(Map<String, String> f) {
        return Integer.parseInt(f.getOrDefault("limit", "10"));
    }

    JsonObject remittance(Driver driver, Map<String, String> f) {
        JsonArray statement = new JsonArray();
        double pending = 0;
        for (Ride ride : ridesOf(driver, true)) {
            pending += ride.fare * COMMISSION;
            if (statement.size() < limit(f)) {
                JsonObject row = new JsonObject();
                row.addProperty("date", ride.date);
                row.addProperty("time", ride.closedAt);
                row.addProperty("amount", money(ride.fare * COMMISSION));
                statement.add(row);
            }
        }
        JsonObject answer = status(true, null);
        answer.add("statement", statement);
        answer.addProperty("pending_amount", (int) pending);
        return answer;
    }

    JsonObject withdrawStats(Driver driver, Map<String, String> f) {
        JsonArray stat = new JsonArray();
        for (String[] withdrawal : driver.withdrawals) {
            if (withdrawal[0].compareTo(f.getOrDefault("from", "")) >= 0 && withdrawal[0].compareTo(f.getOrDefault("to", "")) <= 0) {
                JsonObject row = new JsonObject();
                row.addProperty("date", withdrawal[0]);
                row.addProperty("amount", withdrawal[1]);
                stat.add(row);
            }
        }
        JsonObject answer = status(true, null);
        answer.add("stat", stat);
        answer.addProperty("wallet_balance", money(driver.wallet));
        return answer;
    }

    /** The posted amount, or 0 when it is not a number. */
    static double amount(Map<String, String> f) {
        try {
            return Double.parseDouble(f.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonObject withdraw(Driver driver, Map<String, String> f) {
        if (!f.getOrDefault("password", "").equals(driver.password)) {
            return status(false, "Wrong password");
        }
        double amount = amount(f);
        if (amount <= 0) {
            return status(false, "Enter a valid amount");
        }
        if (amount > driver.wallet) {
            return status(false, "Insufficient balance");
        }
        driver.wallet -= amount;
        driver.withdrawals.add(new String[]{today("yyyy-MM-dd"), money(amount)});
        return status(true, "Withdrawal of KES " + money(amount) + " successful");
    }

    JsonObject nhif(Driver driver, Map<String, String> f) {
        Map<String, Double> months = new LinkedHashMap<>();
        for (Ride ride : ridesOf(driver, true)) {
            months.merge(ride.date.substring(0, 7), ride.fare * NHIF, Double::sum);
        }
        JsonArray statement = new JsonArray();
        String current = today("yyyy-MM");
        for (Map.Entry<String, Double> month : months.entrySet()) {
            if (statement.size() < limit(f)) {
                JsonObject row = new JsonObject();
                row.addProperty("month", month.getKey());
                row.addProperty("status", month.getKey().equals(current) ? "Active" : "Paid");
                row.addProperty("amount", money(month.getValue()));
                statement.add(row);
            }
        }
        JsonObject answer = status(true, null);
        answer.add("statement", statement);
        answer.addProperty("active_amount", money(months.getOrDefault(current, 0.0)));
        answer.addProperty("nationalID", driver.passport);
        return answer;
    }

    JsonObject location(Driver driver, Map<String, String> f) {
        JsonArray locations = JsonParser.parseString(f.getOrDefault("locations", "{}")).getAsJsonObject().getAsJsonArray("Location");
        if (locations == null || locations.isEmpty()) {
            return status(false, "No location");
        }
        JsonObject last = locations.get(locations.size() - 1).getAsJsonObject();
        driver.location = new JsonObject();
        driver.location.add("lat", last.get("lat"));
        driver.location.add("long", last.get("long"));
        return status(true, "Location saved");
    }

    JsonObject device(Driver driver, Map<String, String> f) {
        if (!filled(f, "token")) {
            return status(false, "No device token");
        }
        driver.deviceToken = f.get("token");
        return status(true, "Device registered");
    }

    // ---- CPF pension

    Member memberById(String idNumber) {
        for (Member member : members) {
            if (member.idNumber.equals(idNumber == null ? "" : idNumber.trim())) {
                return member;
            }
        }
        return null;
    }

    JsonObject cpfRegister(Map<String, String> f) {
        if (!filled(f, "identity_no", "surname", "mobile_no", "beneficiary", "beneficiary_mobile")) {
            return status(422, "All fields are required");
        }
        if (memberById(f.get("identity_no")) != null) {
            return status(409, "This ID number is already registered");
        }
        Member member = new Member();
        member.clientId = 1000 + members.size();
        member.idNumber = f.get("identity_no").trim();
        member.surname = f.get("surname").trim();
        member.lastname = f.get("beneficiary").trim();
        member.mobile = f.get("mobile_no").trim();
        member.pin = digits(4);
        members.add(member);
        sms(member.mobile, "Your CPF PIN is " + member.pin);
        return status(201, "Registration successful. Your PIN was sent by SMS");
    }

    JsonObject cpfLogin(Map<String, String> f) {
        Member member = memberById(f.get("NationalID"));
        if (member == null || !member.pin.equals(f.get("PIN"))) {
            return status(401, "Wrong ID number or PIN");
        }
        member.token = UUID.randomUUID().toString();
        JsonObject user = new JsonObject();
        user.addProperty("client_id", member.clientId);
        user.addProperty("surname", member.surname);
        user.addProperty("lastname", member.lastname);
        if (member.idNumber.matches("\\d{1,9}")) {
            user.addProperty("identity_no", Integer.parseInt(member.idNumber));
        } else {
            user.addProperty("identity_no", member.idNumber);
        }
        user.addProperty("mobile_no", member.mobile);
        JsonObject answer = status(200, "Welcome " + member.surname);
        answer.addProperty("access_token", member.token);
        answer.add("user", user);
        return answer;
    }

    JsonObject cpfBalance(Member member) {
        JsonObject answer = status(200, null);
        if (member.balance == null) {
            answer.add("balance", JsonNull.INSTANCE);
        } else {
            answer.addProperty("balance", money(member.balance));
        }
        return answer;
    }

    JsonObject resetPin(Map<String, String> f) {
        Member member = memberById(f.get("NationalID"));
        if (member == null) {
            return status(404, "No CPF account uses this ID number");
        }
        if (!filled(f, "NewPIN")) {
            return status(422, "Enter a new PIN");
        }
        member.pin = f.get("NewPIN").trim();
        return status(201, "Your PIN was reset");
    }

    JsonObject cpfPay(Member member, Map<String, String> f) {
        if (!member.pin.equals(f.get("password"))) {
            return status(401, "Wrong PIN");
        }
        double amount = amount(f);
        if (amount <= 0) {
            return status(422, "Enter a valid amount");
        }
        member.balance = (member.balance == null ? 0 : member.balance) + amount;
        return status(200, "Payment of KES " + money(amount) + " received");
    }

    // ---- Directions

    /** A straight line from origin to destination, since road routing can not be had here. */
    static JsonObject directions(Map<String, String> f) {
        // Any key parameter is ignored and any parsable coordinates give OK, unlike the Directions
        // API, which answers REQUEST_DENIED without a valid key.
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        try {
            String[] from = f.get("origin").split(","), to = f.get("destination").split(",");
            double lat1 = Double.parseDouble(from[0]), long1 = Double.parseDouble(from[1]);
            double lat2 = Double.parseDouble(to[0]), long2 = Double.parseDouble(to[1]);
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i <= 10; i++) {
                points.add(new LatLng(lat1 + (lat2 - lat1) * i / 10, long1 + (long2 - long1) * i / 10));
            }
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", PolylineEncoding.encode(points));
            // Each route carries only a summary and an overview_polyline, with no legs, bounds or
            // distances, which Directions API routes include.
            JsonObject route = new JsonObject();
            route.addProperty("summary", "Straight line");
            route.add("overview_polyline", polyline);
            routes.add(route);
            answer.addProperty("status", "OK");
        } catch (RuntimeException e) {
            answer.addProperty("status", "NOT_FOUND");
        }
        answer.add("routes", routes);
        return answer;
    }
}
