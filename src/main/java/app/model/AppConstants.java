/*
 * Holds the app's fixed strings: server and maps addresses, user-facing messages, support
 * contacts, intent keys and the ride status names. The address and key fields are read once, when
 * the class loads, from system properties with built-in defaults, so setting a property later has
 * no effect on them.
 */
package app.model;

/**
 * Constants shared by the screens and tasks. The server addresses and the maps keys are settings,
 * read from system properties, that default to the local backend stand-in.
 */
public class AppConstants {
    public static final String APP_NAME = "TissCabs Partner";
    public static final String APP_PACKAGE = "com.lorvalor.tisscabs_partner";

    /**
     * Ends with a slash, so callers append paths such as driver/login directly.
     */
    public static final String BASE_URL = System.getProperty("app.base_url", "http://localhost:8089/api/");
    public static final String PENSION_API_URL = System.getProperty("app.pension_url", "http://localhost:8089/pension/");
    /** Base address of the directions service that GeoApiContext asks for routes. */
    public static final String MAPS_URL = System.getProperty("app.maps_url", "http://localhost:8089");
    public static final String GOOGLE_MAPS_KEY = System.getProperty("app.maps_key", "AIzaLocalMapsKey");
    public static final String GOOGLE_PLACES_KEY = System.getProperty("app.places_key", "AIzaLocalPlacesKey");

    public static final String SUPPORT_EMAIL = "support@rides.example";
    public static final String SUPPORT_PHONE = "+254700000000";
    public static final String COLOR_ERROR = "#e35349";

    public static final String EXTRA_RIDE_ID = "ride_id";
    public static final String PHONE_LABEL = "phone";

    // Ride statuses, as the server writes them.
    public static final String STATUS_PENDING = "Ride Pending";
    public static final String STATUS_ACCEPTED = "Ride Accepted";
    public static final String STATUS_REJECTED = "Ride Rejected";
    public static final String STATUS_STARTED = "Ride Started";
    public static final String STATUS_ENDED = "Ride Ended";
    public static final String STATUS_CANCELLED = "Ride Cancelled";

    public static final String MSG_CHECK_INTERNET = "Please check your internet connection";
    /**
     * The tasks show this when a request fails, when a reply cannot be parsed, or when a required
     * field is missing.
     */
    public static final String MSG_GENERIC_ERROR = "Something went wrong, please try again";
    public static final String MSG_ENTER_ALL_FIELDS = "Please fill in all fields";
    public static final String MSG_CALL_ERROR = "Unable to call the rider";
    public static final String MSG_OVERLAY_PERMISSION = "Please allow the app to display over other apps";
    public static final String MSG_PERMISSION_NAVIGATE = "Please grant all permissions in the app settings";
}
