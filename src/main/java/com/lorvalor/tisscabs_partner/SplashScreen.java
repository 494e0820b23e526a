/*
 * Shows the splash layout and, after a fixed delay, runs a SplashNavigator built with this screen.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.q;

import android.os.Bundle;
import android.os.Handler;

import app.core.SplashNavigator;

/**
 * Launcher screen: shows the splash layout, then SplashNavigator opens Welcome.
 */
public class SplashScreen extends q {
    public static final long SPLASH_DELAY = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // new Handler() binds to the main thread's looper here because onCreate runs on it, so the
        // navigator also runs on the main thread after 2000 ms.
        new Handler().postDelayed(new SplashNavigator(this), SPLASH_DELAY);
    }
}
