/*
 * Runs as a started service that adds a small view to the window manager as an application
 * overlay. onCreate inflates the layout, pins it to the top-left, wires a close click and two drag
 * listeners, and posts a FloatingWindowServiceStarter on MainActivity's background handler.
 * onDestroy removes that runnable and detaches the view if it is still shown. The static getters
 * give other classes the window manager, the view and the layout parameters.
 */
package com.lorvalor.tisscabs_partner.floatingwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.floating.FloatingWindowCloseListener;
import app.floating.FloatingWindowDragListener;
import app.floating.FloatingWindowDragListenerAlt;
import app.floating.FloatingWindowServiceStarter;

import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.R;

/**
 * A bubble drawn over other apps while the driver is away from the app. While it runs, the ride
 * status is polled every 30 seconds.
 */
public class FloatingWindow extends Service {
    public WindowManager windowManager;
    public View rootView;
    public WindowManager.LayoutParams layoutParams;

    public static WindowManager getWindowManager(FloatingWindow window) {
        return window.windowManager;
    }

    public static View getRootView(FloatingWindow window) {
        return window.rootView;
    }

    public static WindowManager.LayoutParams getLayoutParams(FloatingWindow window) {
        return window.layoutParams;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = LayoutInflater.from(this).inflate(R.layout.floating_window, null);
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission, and addView fails
        // without it. FLAG_NOT_FOCUSABLE leaves key input with whatever window is underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The view starts 100 pixels down from the top edge.
        layoutParams.y = 100;
        windowManager.addView(rootView, layoutParams);

        rootView.findViewById(R.id.closeFloating).setOnClickListener(new FloatingWindowCloseListener(this));
        rootView.findViewById(R.id.floatingIcon).setOnTouchListener(new FloatingWindowDragListener(this));
        rootView.findViewById(R.id.floatingLabel).setOnTouchListener(new FloatingWindowDragListenerAlt(this));

        // The runnable is stored in the static field so onDestroy can remove the same runnable
        // that was posted here.
        MainActivity.pendingRunnable = new FloatingWindowServiceStarter(this);
        MainActivity.backgroundHandler.post(MainActivity.pendingRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.backgroundHandler.removeCallbacks(MainActivity.pendingRunnable);
        // The close button removes the bubble itself before the service stops.
        if (rootView.isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }
    }
}
