/*
 * Reads and writes the signed-in user, the CPF user and the last known location through the shared
 * BradWill.database handle. Each insert method first empties its table, so in the normal case each
 * table holds one current row, and the getters read only the first row. clearUsers also empties
 * tbl_fcm, so storing a new user removes the saved push token until it is inserted again.
 * getLocationsJson turns the location table into a JSON body with a Location array, and the has
 * methods report whether a table has any rows.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.lorvalor.tisscabs_partner.BradWill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDao {
    /**
     * Reused by hasUser and hasCpfUser; each of them closes it before returning.
     */
    public Cursor userCursor;
    /**
     * Set and closed by getLocationsJson.
     */
    public Cursor locationCursor;

    /**
     * field is concatenated into the SQL as a column name and must be one of the DatabaseHelper
     * column constants. Returns the first row's value trimmed, or "" when there is no row, the
     * value is null or the query fails. The cursor is closed on every path.
     */
    public String getCpfUserField(String field) {
        String selectQuery = "SELECT " + field + " FROM " + DatabaseHelper.tableCpfUsers;
        try (Cursor cursor = BradWill.database.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Errors are ignored, so a failed delete leaves the old rows in place.
     */
    public void deleteLocations() {
        try {
            BradWill.database.delete(DatabaseHelper.tableLocation, null, null);
        } catch (SQLException e) {

        }
    }

    /**
     * Replaces the stored fix: deleteLocations runs first, so only the latest latitude, longitude
     * and timestamp strings remain.
     */
    public void insertLocation(String latidude, String longitude, String timestamp) {
        deleteLocations();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.columnLatitude, latidude);
        values.put(DatabaseHelper.columnLongitude, longitude);
        values.put(DatabaseHelper.columnTimestamp, timestamp);

        try {
            BradWill.database.insert(DatabaseHelper.tableLocation, null, values);
        } catch (SQLException e) {

        }
    }

    /**
     * Clearing first also deletes the FCM token row, because clearUsers empties tbl_fcm as well as
     * tbl_users; user_location is not set here and stays null.
     */
    public void insertUser(String userId, String userName, String userEmail, String userPhone, String userPic, String apiToken, String accessToken) {
        clearUsers();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.columnUserId, userId);
        values.put(DatabaseHelper.columnUserName, userName);
        values.put(DatabaseHelper.columnUserEmail, userEmail);
        values.put(DatabaseHelper.columnUserPhone, userPhone);
        values.put(DatabaseHelper.columnUserPic, userPic);
        values.put(DatabaseHelper.columnUserApiToken, apiToken);
        values.put(DatabaseHelper.columnUserAccessToken, accessToken);
        try {
            BradWill.database.insert(DatabaseHelper.tableUsers, null, values);
        } catch (SQLException e) {
                Log.d("SQL_ERROR_USER",e.getMessage());
        }
    }

    /**
     * Same contract as getCpfUserField but on tbl_users: field must be a DatabaseHelper column
     * constant, and "" comes back when there is no row, the value is null or the query fails.
     */
    public String getUserField(String field) {
        String selectQuery = "SELECT " + field + " FROM " + DatabaseHelper.tableUsers;
        try (Cursor cursor = BradWill.database.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * idNumber goes to national_id and emailAddress to user_email; the existing CPF user row is
     * deleted first.
     */
    public void insertCpfUser(String clientId, String surname, String lastName,String idNumber, String phoneNumber, String emailAddress, String accessToken) {
        clearCpfUsers();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.columnClientId, clientId);
        values.put(DatabaseHelper.columnSurname, surname);
        values.put(DatabaseHelper.columnLastName, lastName);
        values.put(DatabaseHelper.columnUserEmail, emailAddress);
        values.put(DatabaseHelper.columnUserPhone, phoneNumber);
        values.put(DatabaseHelper.columnNationalId, idNumber);
        values.put(DatabaseHelper.columnUserAccessToken, accessToken);
        try {
            BradWill.database.insert(DatabaseHelper.tableCpfUsers, null, values);
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER",e.getMessage());
        }
    }

    public void clearCpfUsers() {
        try {
            BradWill.database.delete(DatabaseHelper.tableCpfUsers, null, null);
        } catch (SQLException e) {

        }
    }


    /**
     * Both deletes share one try, so if the first one throws, the FCM table is not cleared.
     */
    public void clearUsers() {
        try {
            BradWill.database.delete(DatabaseHelper.tableUsers, null, null);
            BradWill.database.delete(DatabaseHelper.tableFcm, null, null);
        } catch (SQLException e) {

        }
    }

    /**
     * Example: one stored row with latitude 1.5, longitude 2.5 and timestamp t gives a Location
     * array holding one object with lat "1.5", long "2.5", timestamp "t" and empty userID and
     * campaignID; an empty table gives a Location array with no entries.
     */
    public String getLocationsJson() {
        JSONArray routeArray = new JSONArray();
        locationCursor = BradWill.database.rawQuery("SELECT " + DatabaseHelper.columnLatitude + " , " + DatabaseHelper.columnLongitude + " , " + DatabaseHelper.columnTimestamp + " FROM " + DatabaseHelper.tableLocation, null);

        if (locationCursor.moveToFirst()) {
            int count = 0;
            do {
                try {
                    JSONObject routeObject = new JSONObject();
                    routeObject.put("lat", locationCursor.getString(0).trim());
                    routeObject.put("long", locationCursor.getString(1).trim());
                    routeObject.put("timestamp", locationCursor.getString(2).trim());
                    routeObject.put("userID", "");
                    routeObject.put("campaignID", "");
                    // A row whose object fails to build is skipped before count++ runs, so the
                    // array indices stay contiguous in cursor order.
                    routeArray.put(count++, routeObject);
                } catch (JSONException e) {
                }
            } while (locationCursor.moveToNext());
        }
        locationCursor.close();

        JSONObject appObject = new JSONObject();
        try {
            appObject.put("Location", routeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appObject.toString();
    }

    /**
     * Holds the row count from the most recent hasUser or hasCpfUser call.
     */
    public int count = 0;

    /**
     * Returns true when tbl_users has any row; only SQLException is caught, and in that case it
     * returns false.
     */
    public boolean hasUser() {
        userCursor = null;
        try {
            userCursor = BradWill.database.rawQuery("SELECT * FROM " + DatabaseHelper.tableUsers, null);
            userCursor.moveToFirst();
            count = userCursor.getCount();
            if (count == 0) {
                userCursor.close();
                return false;
            } else {

                userCursor.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }

    /**
     * Runs the same check on tbl_cpf_users and also overwrites count and userCursor.
     */
    public boolean hasCpfUser() {
        userCursor = null;
        try {
            userCursor = BradWill.database.rawQuery("SELECT * FROM " + DatabaseHelper.tableCpfUsers, null);
            userCursor.moveToFirst();
            count = userCursor.getCount();
            if (count == 0) {
                userCursor.close();
                return false;
            } else {

                userCursor.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }


}
