/*
 * Application subclass that builds the app-wide helpers once at process start and keeps them in
 * static fields, so activities reach them as BradWill.alertHelper or BradWill.networkChecker. The
 * fields stay null until onCreate runs, which the platform does before any activity starts.
 */
package com.lorvalor.tisscabs_partner;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.data.DatabaseManager;
import app.data.UserDao;
import app.data.FcmTokenDao;
import app.model.FieldValidator;
import app.model.NetworkChecker;
import app.model.AlertHelper;

import androidx.multidex.MultiDex;

public class BradWill extends Application {
    public static SQLiteDatabase database;
    public static FieldValidator fieldValidator;
    public static AlertHelper alertHelper;
    public static DatabaseManager databaseManager;
    public static UserDao userDao;
    public static NetworkChecker networkChecker;
    public static FcmTokenDao fcmTokenDao;

    public void attachBaseContext(Context c) {
        super.attachBaseContext(c);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load on older Android versions.
        MultiDex.install(this);
    }

    public void onCreate() {

        super.onCreate();
        Log.d("APP_START", "START");

        databaseManager = DatabaseManager.getInstance(getApplicationContext());
        // The shared database comes from the DatabaseManager singleton built on the application
        // context.
        database = databaseManager.getDatabase();
        userDao = new UserDao();
        fcmTokenDao = new FcmTokenDao();
        fieldValidator = new FieldValidator();
        alertHelper = new AlertHelper(getApplicationContext());
        networkChecker = new NetworkChecker(this.getApplicationContext());
    }
}
