/*
 * Builds the splash, moves the main looper's clock past its delay, then builds the activity named
 * by the splash's next start, using that intent. The new screen is then walked for buttons and
 * drawn. NATIVE graphics mode is what makes the drawing hold real pixels.
 */
package com.lorvalor.tisscabs_partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the app's start: launches the manifest's launcher activity under Robolectric,
 * follows the screen it opens, prints that screen's buttons and writes it to target/start.png.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Until the clock passes SPLASH_DELAY, getNextStartedActivity gives null and
        // next.getComponent() below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_DELAY));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Passing next keeps its extras for the new screen; asSubclass throws ClassCastException
        // when the named class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("The app shows " + screen.getClass().getSimpleName() + " with the buttons:");
        printButtons(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The sizes come from the layout done by setup(); a zero size makes createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Walks depth-first; isShown also checks every ancestor, so buttons inside hidden groups are
     * left out, and Button subclasses such as CheckBox are printed too.
     */
    static void printButtons(View view) {
        if (view instanceof Button && view.isShown()) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
