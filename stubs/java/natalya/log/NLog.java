// Stand-in for the in-house logger NLog (not in the project): writes to logcat.
package natalya.log;

import android.util.Log;

public class NLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
