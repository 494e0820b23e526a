/*
 * Lets the user drag the floating window by moving its layout position with the finger.
 * ACTION_DOWN records the window's position and the raw screen touch point. Each ACTION_MOVE then
 * sets the position to the start position plus the finger's offset and pushes it to the
 * WindowManager. The layout params object is shared with FloatingWindow and changed in place.
 */
package app.floating;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class FloatingWindowDragListener implements View.OnTouchListener {

    public final FloatingWindow window;
    public final WindowManager.LayoutParams layoutParams;

    /**
     * Window position and raw touch point captured at ACTION_DOWN. Every move is measured from
     * these, not from the previous move.
     */
    public double startX;
    public double startY;
    public double touchStartX;
    public double touchStartY;

    public FloatingWindowDragListener(final FloatingWindow window) {
        this.window = window;
        this.layoutParams = FloatingWindow.getLayoutParams(this.window);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = layoutParams.x;
                startY = layoutParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Example: the window is at x=100 and the finger goes down at rawX=500. A move to
                // rawX=530 gives 100 + 530 - 500 = 130, cast back to an int pixel.
                layoutParams.x = (int) (startX + event.getRawX() - touchStartX);
                layoutParams.y = (int) (startY + event.getRawY() - touchStartY);
                FloatingWindow.getWindowManager(window).updateViewLayout(FloatingWindow.getRootView(window), layoutParams);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so other handlers on the view, such as a
        // click listener, still receive it.
        return false;
    }

}
