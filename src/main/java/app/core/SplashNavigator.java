/*
 * Runnable that, once run, moves from the splash screen to the Welcome activity through
 * IntentHelper.navigate.
 */
package app.core;

import app.util.IntentHelper;

import com.lorvalor.tisscabs_partner.SplashScreen;
import com.lorvalor.tisscabs_partner.Welcome;

public class SplashNavigator implements Runnable 
{

    public final SplashScreen screen;

    public SplashNavigator( SplashScreen screen ) 
    {
        this.screen = screen;
    }

    @Override
    public void run() 
    {
        IntentHelper.navigate(screen, Welcome.class);
    }
}
