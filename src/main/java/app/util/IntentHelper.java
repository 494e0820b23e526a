/*
 * Provides two static helpers: one starts a screen by its class from a given context, and one
 * seeds a StringBuilder for assembling a URI.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens screens and starts URIs.
 */
public class IntentHelper {
    public static StringBuilder uriBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void navigate(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }
}
