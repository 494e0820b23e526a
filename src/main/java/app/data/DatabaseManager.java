/*
 * Lazily built singleton that wraps the DatabaseHelper singleton and returns its writable database
 * on request.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
    public static DatabaseManager instance;
    public SQLiteOpenHelper openHelper;
    public SQLiteDatabase database;

    public DatabaseManager(Context context) {
        if (openHelper == null) {
            openHelper = DatabaseHelper.getInstance(context);
        }
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the helper again on every call; once the database is open, SQLiteOpenHelper hands back
     * the same one, and the result is also stored in database.
     */
    public SQLiteDatabase getDatabase() {
        database = openHelper.getWritableDatabase();
        return database;
    }

}
