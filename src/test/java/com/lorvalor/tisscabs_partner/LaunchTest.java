/*
 * Checks the splash screen's timing under Robolectric: nothing starts right after setup, and once
 * the main looper is advanced by SplashScreen.SPLASH_DELAY the splash starts Welcome.
 */
package com.lorvalor.tisscabs_partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theSplashOpensWelcomeAfterItsDelay() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the paused main looper by exactly the delay runs the posted task without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_DELAY));

        assertEquals(Welcome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
