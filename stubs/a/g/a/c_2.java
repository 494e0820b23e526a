// Stand-in for AndroidX ActivityCompat (obfuscated a.g.a.c_2): requests runtime permissions.
package a.g.a;

import android.app.Activity;

public class c_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
