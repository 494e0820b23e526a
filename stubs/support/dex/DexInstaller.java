// Stand-in for the multidex installer: multidex is built into every runtime the manifest allows (ART, API 21 and up), so there is nothing to install.
package support.dex;

import android.content.Context;

public class DexInstaller {
    public static void install(Context context) {
    }
}
