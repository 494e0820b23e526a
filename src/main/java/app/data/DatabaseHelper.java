/*
 * Defines the SQLite schema for the app's four tables (users, FCM token, last location and CPF
 * users) as string constants and opens the database file bra_w_sy.db through SQLiteOpenHelper.
 * getInstance keeps one helper per process, built on the application context. The DAO classes read
 * the table and column constants from here when they build queries. onCreate creates all four
 * tables on a fresh install, while onUpgrade only adds tbl_cpf_users and leaves the other tables
 * and their rows untouched.
 */
package app.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    public static int databaseVersion = 2;

    public static String tableUsers = "tbl_users";
    public static String tableFcm = "tbl_fcm";
    public static String tableLocation = "tbl_location";
    public static String tableCpfUsers = "tbl_cpf_users";

    /**
     * These are the column names as stored on disk; onUpgrade renames nothing, so changing any of
     * these strings makes queries miss the columns already created in existing databases.
     */
    public static String columnUserId = "user_id";
    /**
     * user_phone, user_email and user_access_token are reused in both tbl_users and tbl_cpf_users.
     */
    public static String columnUserPhone = "user_phone";
    public static String columnUserName = "user_name";
    public static String columnUserUsername = "user_username";
    public static String columnUserEmail = "user_email";
    public static String columnUserLocation = "user_location";
    public static String columnUserPic = "user_pic";
    public static String columnUserAccessToken = "user_access_token";
    public static String columnUserApiToken = "user_api_token";

    public static String columnNationalId = "national_id";
    public static String columnClientId = "client_id";
    public static String columnSurname = "surname";
    public static String columnLastName = "last_name";

    public static String columnToken = "token";
    public static String columnStatus = "status";
    public static String columnLatitude = "latidude";
    public static String columnLongitude = "longitude";
    public static String columnTimestamp = "timestamp";

    //CPF USERS TABLE
    public static String createCpfUsersTable = "CREATE TABLE " + tableCpfUsers
            + " (app_cpf_user_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + columnSurname + " TEXT , "
            + columnLastName + " TEXT , "
            + columnUserPhone + " TEXT , "
            + columnUserEmail + " TEXT , "
            + columnClientId + " TEXT , "
            + columnNationalId + " TEXT , "
            + columnUserAccessToken + " TEXT" + ")";

    public static String createUsersTable = "CREATE TABLE " + tableUsers
            + " (app_user_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + columnUserName + " TEXT , "
            + columnUserUsername + " TEXT , "
            + columnUserPhone + " TEXT , "
            + columnUserEmail + " TEXT , "
            + columnUserId + " TEXT , "
            + columnUserLocation + " TEXT , "
            + columnUserPic + " TEXT , "
            + columnUserAccessToken + " TEXT , "
            + columnUserApiToken + " TEXT )";

    /**
     * status is TEXT; FcmTokenDao writes "0" on insert and treats a row with '1' as active.
     */
    public static String createFcmTable = "CREATE TABLE " + tableFcm
            + " (app_fcm_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + columnToken + " TEXT  , "
            + columnStatus + " TEXT )";

    public static String createLocationTable = "CREATE TABLE " + tableLocation
            + " (app_location_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + columnLatitude + " TEXT , "
            + columnLongitude + " TEXT  , "
            + columnTimestamp + " TEXT )";

    public static String databaseName = "bra_w_sy.db";

    /**
     * synchronized so that concurrent first calls build only one helper; keeping the application
     * context avoids holding on to the calling Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("CREATE_DATABASE", "CREATED");
        // The four statements run in order; if one throws, the rest are skipped and the error is
        // only logged.
        try {
            db.execSQL(createUsersTable);
            db.execSQL(createFcmTable);
            db.execSQL(createLocationTable);
            db.execSQL(createCpfUsersTable);
        } catch (SQLException e) {
            Log.d("SQL_ERROR_ONCREATE", e.getMessage().toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Upgrading to version 2 adds the CPF users table and keeps the existing rows in the
            // other tables.
            db.execSQL(createCpfUsersTable);
        }
    }
}
