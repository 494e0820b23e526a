// Stand-in for AndroidX DrawerLayout (obfuscated method names): shows and hides its drawer child, the one laid out with layout_gravity start, and closes it on Back.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    /** Told the drawer's position: 1 when it opens, 0 when it closes. */
    public interface DrawerListener {
        void a(float position);
    }

    public final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the key events before the activity, as the real one does.
        setFocusableInTouchMode(true);
    }

    /** Back while the drawer is open is this view's: the key up closes the drawer. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && f(Gravity.START)) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && f(Gravity.START)) {
            a(Gravity.START);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    public View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (params.gravity != LayoutParams.UNSPECIFIED_GRAVITY && (params.gravity & Gravity.START) == Gravity.START) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the drawer is open. */
    public boolean f(int gravity) {
        // The gravity argument is ignored and the start-gravity child from drawer() is checked.
        // AndroidX looks up the drawer that matches the given gravity.
        return drawer().getVisibility() == VISIBLE;
    }

    /** Opens the drawer. */
    public void h(int gravity) {
        drawer().setVisibility(VISIBLE);
        requestFocus();
        for (DrawerListener listener : listeners) {
            listener.a(1f);
        }
    }

    /** Closes the drawer. */
    public void a(int gravity) {
        drawer().setVisibility(GONE);
        for (DrawerListener listener : listeners) {
            listener.a(0f);
        }
    }

    public void a(int gravity, boolean animate) {
        // The animate flag is ignored and the drawer closes at once, where AndroidX slides it shut
        // when animate is true.
        a(gravity);
    }

    /** Adds a drawer listener. */
    public void a(DrawerListener listener) {
        listeners.add(listener);
    }
}
