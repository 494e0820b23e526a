// Stand-in for AndroidX ContextCompat (obfuscated a.g.b.a_2): checks one permission.
package a.g.b;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
