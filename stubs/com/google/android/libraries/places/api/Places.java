// Stand-in for the Places SDK's Places: remembers that it was given a key.
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {
    public static String apiKey;

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }
}
