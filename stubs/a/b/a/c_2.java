// Stand-in for AndroidX ActionBarDrawerToggle (obfuscated a.b.a.c_2), with the fields and methods MainActivity touches.
package a.b.a;

import android.app.Activity;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

public class c_2 implements DrawerLayout.DrawerListener {
    public final Activity activity;
    /** The drawer this toggle follows. */
    public final DrawerLayout b;
    /** The indicator drawn as the up button. */
    public Drawable c = new ColorDrawable(Color.WHITE);
    /** Whether the drawer indicator is enabled. */
    public boolean e = true;
    /** Content descriptions for the open and close actions. */
    public final int f;
    public final int g;
    /** Set once the "navigation icon not visible" warning was logged. */
    public boolean i;
    /** The slide position of the indicator, 0 closed to 1 open. */
    public float position;
    public final Delegate a_5 = new Delegate();

    /**
     * The toolbar is ignored here, unlike ActionBarDrawerToggle, which sets the toolbar's
     * navigation icon and toggles the drawer when that icon is tapped.
     */
    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.b = drawerLayout;
        this.f = openDrawerContentDescRes;
        this.g = closeDrawerContentDescRes;
    }

    @Override
    public void a(float position) {
        // Only records the offset; the AndroidX toggle also redraws its arrow icon from it.
        this.position = position;
    }

    /** Sets the up indicator on the activity's action bar, when it has one. */
    public class Delegate {
        public boolean a() {
            ActionBar bar = activity.getActionBar();
            return bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        public void a(Drawable indicator, int contentDescRes) {
            ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setHomeAsUpIndicator(indicator);
                bar.setHomeActionContentDescription(contentDescRes);
            }
        }
    }
}
