// Stand-in for AndroidX AppCompatActivity (obfuscated a.b.a.q): a framework Activity with the members the screens call.
package a.b.a;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;

public class q extends Activity {

    /** The Back dispatcher; a() does the framework's default Back, whatever the screen overrides. */
    public final BackDispatcher mOnBackPressedDispatcher = new BackDispatcher();

    public class BackDispatcher {
        public void a() {
            q.super.onBackPressed();
        }
    }

    /** Wraps the framework action bar under the names the screens call. */
    public class SupportActionBar {
        public void a(float elevation) {
            getActionBar().setElevation(elevation);
        }

        public void c(boolean homeAsUp) {
            setDisplayHomeAsUpEnabled(homeAsUp);
        }

        public void a(CharSequence title) {
            setTitle(title);
        }

        public void a(Drawable background) {
            setBackgroundDrawable(background);
        }

        public void e() {
            getActionBar().hide();
        }

        public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
            getActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        }

        public void setTitle(CharSequence title) {
            getActionBar().setTitle(title);
        }

        public void setBackgroundDrawable(Drawable background) {
            getActionBar().setBackgroundDrawable(background);
        }
    }

    public class SupportFragmentManager {
        public Fragment b(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }

    /**
     * Always gives a new wrapper, never null, unlike AppCompatActivity, which gives null when the
     * window has no action bar.
     */
    public SupportActionBar getSupportActionBar() {
        return new SupportActionBar();
    }

    public SupportFragmentManager getSupportFragmentManager() {
        return new SupportFragmentManager();
    }
}
