/*
 * Checks the app's SQLite schema and its DAOs. It covers the tables a new database gets, the
 * upgrade from version 1 to 2 that keeps existing rows, that field reads close their cursors, and
 * that each DAO table holds one row.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvalor.tisscabs_partner.AppTest;
import com.lorvalor.tisscabs_partner.BradWill;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 34: the database and its DAOs. */
public class DatabaseTest extends AppTest {

    /**
     * Lists the app's tbl-prefixed tables in name order. This leaves out SQLite's and Android's
     * own tables and lets the lists be compared with equals.
     */
    static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tbl_%' ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void aNewDatabaseHasTheFourTables() {
        assertEquals(List.of("tbl_cpf_users", "tbl_fcm", "tbl_location", "tbl_users"), tables(BradWill.database));
        assertEquals(2, BradWill.database.getVersion());
    }

    @Test
    public void openingAVersionOneDatabaseAddsTheCpfUsersTable() {
        // The shared connection is closed first so the file can be deleted and rebuilt as a
        // version 1 database with only three tables and one user row.
        BradWill.database.close();
        app().deleteDatabase(DatabaseHelper.databaseName);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(DatabaseHelper.databaseName), null);
        old.execSQL(DatabaseHelper.createUsersTable);
        old.execSQL(DatabaseHelper.createFcmTable);
        old.execSQL(DatabaseHelper.createLocationTable);
        old.execSQL("INSERT INTO tbl_users (user_name) VALUES ('kept')");
        old.setVersion(1);
        old.close();

        // Opening through DatabaseHelper finds version 1 below its version 2 and upgrades. The
        // test expects tbl_cpf_users to be added and tbl_users to be kept.
        SQLiteDatabase upgraded = new DatabaseHelper(app()).getWritableDatabase();
        assertEquals(List.of("tbl_cpf_users", "tbl_fcm", "tbl_location", "tbl_users"), tables(upgraded));
        assertEquals(2, upgraded.getVersion());
        try (Cursor cursor = upgraded.rawQuery("SELECT user_name FROM tbl_users", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("kept", cursor.getString(0));
        }
        upgraded.close();
    }

    @Test
    public void readingAFieldClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor this connection makes, so the test can count the
        // queries and check that each one was closed.
        SQLiteDatabase watched = SQLiteDatabase.openDatabase(BradWill.database.getPath(), (db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        // Swapping in the watched connection makes the DAOs query through it.
        BradWill.database = watched;
        BradWill.userDao.insertUser("1", "First", "a@mail.example", "0700", "", "api", "token1");
        assertEquals("First", BradWill.userDao.getUserField(DatabaseHelper.columnUserName));
        assertEquals("", BradWill.userDao.getCpfUserField(DatabaseHelper.columnSurname));
        // There is one query per field read, and an empty CPF table still yields "" rather than
        // null.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
        watched.close();
    }

    @Test
    public void theDaosKeepOneRowEach() {
        BradWill.userDao.insertUser("1", "First", "a@mail.example", "0700", "", "api", "token1");
        // A second insert replaces the first driver instead of adding a row.
        BradWill.userDao.insertUser("2", "Second", "b@mail.example", "0711", "", "api", "token2");
        assertEquals("Second", BradWill.userDao.getUserField(DatabaseHelper.columnUserName));
        assertTrue(BradWill.userDao.hasUser());
        // The test expects count to read 1 after hasUser, and 1 again after hasCpfUser.
        assertEquals(1, BradWill.userDao.count);
        BradWill.userDao.insertCpfUser("9", "S", "L", "123", "0722", "", "t");
        assertTrue(BradWill.userDao.hasCpfUser());
        assertEquals(1, BradWill.userDao.count);
        // clearUsers empties only the driver table, and the CPF user row stays.
        BradWill.userDao.clearUsers();
        assertFalse(BradWill.userDao.hasUser());
        assertEquals("", BradWill.userDao.getUserField(DatabaseHelper.columnUserName));
        assertTrue("the CPF user is apart", BradWill.userDao.hasCpfUser());
    }
}
