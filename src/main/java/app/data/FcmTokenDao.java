/*
 * Keeps the push-messaging token in tbl_fcm on the shared BradWill.database handle and tracks
 * whether it is active through a TEXT status column. insertToken replaces any existing row with a
 * new one whose status is "0". updateStatus changes the status of the row that matches a token,
 * and hasActiveToken checks for a row whose status is '1'.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.lorvalor.tisscabs_partner.BradWill;

public class FcmTokenDao {
    public static int count = 0;
    public static Cursor cursor;
    public static Cursor tokenCursor;

    public FcmTokenDao() {

    }

    /**
     * Deleting first keeps one token row in the normal case, so getToken's first row is the latest
     * token; failures of either step are ignored.
     */
    public void insertToken(String fcm) {
        try {
            BradWill.database.delete(DatabaseHelper.tableFcm, null, null);
        } catch (SQLException e) {

        }
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.columnToken, fcm);
        values.put(DatabaseHelper.columnStatus, "0");
        try {
            BradWill.database.insert(DatabaseHelper.tableFcm, null, values);
        } catch (SQLException e) {

        }
    }

    /**
     * Returns "" when the table is empty, the value is null or the query fails; the cursor is
     * closed in finally.
     */
    public String getToken() {
        try {
            String selectQuery = "SELECT " + DatabaseHelper.columnToken + " FROM " + DatabaseHelper.tableFcm;
            tokenCursor = BradWill.database.rawQuery(selectQuery, null);
            if (tokenCursor.moveToFirst()) {
                return tokenCursor.getString(0).trim();
            }
        } catch (Exception e) {

        } finally {
            if (tokenCursor != null) {
                tokenCursor.close();
            }
        }
        return "";
    }

    /**
     * Matches by token value, so a token other than the stored one changes no rows.
     */
    public void updateStatus(String token, String status) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.columnStatus, status);
        String where_clause = DatabaseHelper.columnToken + "=?";
        String[] where_args = {token};

        try {
            BradWill.database.update(DatabaseHelper.tableFcm, values, where_clause, where_args);
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER",e.getMessage());
        }
    }

    /**
     * As a side effect, sets the shared count field to the number of rows with status '1'.
     */
    public boolean hasActiveToken() {
        cursor = null;
        try {
            cursor = BradWill.database.rawQuery("SELECT * FROM " + DatabaseHelper.tableFcm + " WHERE " + DatabaseHelper.columnStatus + " ='1'", null);
            cursor.moveToFirst();
            count = cursor.getCount();
            if (count == 0) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }


}
