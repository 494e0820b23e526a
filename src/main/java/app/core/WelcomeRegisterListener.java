/*
 * Register button handler on the Welcome screen. When Welcome.hasPermissions returns false for
 * welcome.permissions it calls c_2.a with the screen, those permissions and 1; otherwise it opens
 * MainActivity if userDao.hasUser() is true, or Register if not.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.Welcome;
import com.lorvalor.tisscabs_partner.auth.Register;

import a.g.a.c_2;

public class WelcomeRegisterListener implements View.OnClickListener 
{

    public final Welcome welcome;

    public WelcomeRegisterListener( Welcome welcome ) 
    {
        this.welcome = welcome;
    }

    @Override
    public void onClick( View v ) 
    {
        if ( !Welcome.hasPermissions( welcome, welcome.permissions ) ) 
        {
            c_2.a( welcome,
                    welcome.permissions, 1 );
        }
        else 
        {
            Intent intent;
            if (BradWill.userDao.hasUser()) 
            {
                intent = new Intent( welcome,
                        MainActivity.class );
            }
            else
            {
                intent = new Intent( welcome,
                        Register.class );
            }
            // One activity at most is started per click; the permission branch starts nothing, so
            // a second click is needed after it.
            welcome.startActivity( intent );
        }
    }
}
