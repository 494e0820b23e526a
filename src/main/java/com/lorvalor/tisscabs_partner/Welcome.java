/*
 * Entry screen with login and register buttons. onCreate asks for seven runtime permissions if any
 * is missing, and otherwise sends a user who already has a stored account to MainActivity. When
 * the permission result comes back, a denial sends the user to this app's system settings page,
 * and the MainActivity redirect is tried again.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;
import a.g.a.c_2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import app.util.IntentHelper;
import app.core.WelcomeLoginListener;
import app.core.WelcomeRegisterListener;
import app.model.AppConstants;

public class Welcome extends q {

    public Button loginButton, registerButton;
    /**
     * Passed together with request code 1; hasPermissions must see each one granted before the
     * logged-in redirect happens.
     */
    public String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.VIBRATE
    };

    /**
     * Returns false at the first permission not granted. It returns true below Android M, when
     * context or permissions is null, and for an empty list, since the loop then never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (a.g.b.a_2.a(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().e();
        setContentView(R.layout.welcome);
        registerButton = findViewById(R.id.register);
        loginButton = findViewById(R.id.login);
        if (!hasPermissions(Welcome.this, permissions)) {
            c_2.a(Welcome.this, permissions, 1);
        } else {
            // The logged-in redirect happens here when every permission is already granted, else
            // once the user grants them all.
            if (BradWill.userDao.hasUser()) {
                IntentHelper.navigate(Welcome.this, MainActivity.class);
            }
        }
        // The listeners are set on both paths, so the buttons respond while the permission request
        // is pending.
        registerButton.setOnClickListener(new WelcomeRegisterListener(Welcome.this));
        loginButton.setOnClickListener(new WelcomeLoginListener(Welcome.this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Back opens the home screen instead of finishing, so this activity stays in its task;
            // returning true skips the default handling.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else
            return super.onKeyDown(code, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Send the user to the app settings as soon as one permission was denied.
        for (int i = 0; i < permissions.length; i++) {
            // Each result is wrapped in a one-element array for hasDenied; the break stops after
            // the first denial so the settings page opens once.
            if (BradWill.fieldValidator.hasDenied(new int[]{grantResults[i]})) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                Toast.makeText(Welcome.this, AppConstants.MSG_PERMISSION_NAVIGATE, Toast.LENGTH_LONG).show();
                break;
            }
        }
        // Checks the current grants rather than the result arrays; with all of them granted and a
        // stored user, it goes to MainActivity.
        if (hasPermissions(Welcome.this, this.permissions) && BradWill.userDao.hasUser()) {
            IntentHelper.navigate(Welcome.this, MainActivity.class);
        }
    }
}
