/*
 * Stand-in for the hidden launch check, which is not in this repository. It stays in force and
 * never passes: SplashActivity and ShareActivity end the process when it refuses.
 */
package np;

import android.content.Context;

public class _u30e {
    public static boolean _̍(Context context) {
        return false;
    }
}
