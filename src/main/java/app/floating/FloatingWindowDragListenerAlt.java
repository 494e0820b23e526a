/*
 * A second drag handler with the same logic as FloatingWindowDragListener, so it can be attached
 * to another view of the floating window. It stores the position and touch point on press, then
 * moves the shared layout params by the finger's offset on each move. Each update goes to the
 * WindowManager.
 */
package app.floating;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;

public class FloatingWindowDragListenerAlt implements View.OnTouchListener {

    public final FloatingWindow window;
    public final WindowManager.LayoutParams layoutParams;

    /**
     * Anchors for the current drag. They are reset on every ACTION_DOWN, so each new touch starts
     * from the window's current position.
     */
    public double startX;
    public double startY;
    public double touchStartX;
    public double touchStartY;

    public FloatingWindowDragListenerAlt(final FloatingWindow window) {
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
                // Example: a start of y=200 with the finger down at rawY=800 and now at 760 gives
                // y=160, moving the window up 40 pixels.
                layoutParams.x = (int) (startX + event.getRawX() - touchStartX);
                layoutParams.y = (int) (startY + event.getRawY() - touchStartY);
                FloatingWindow.getWindowManager(window).updateViewLayout(FloatingWindow.getRootView(window), layoutParams);
                break;
            }
        }
        // Not consuming the event lets taps on the same view still reach their click handling.
        return false;
    }

}
