/*
 * Forwards each w, d, e and i message to android.util.Log at the same level only when
 * MDActivity.useLog is true, and drops it otherwise.
 */
package selmeno.apps.md;

import android.util.Log;

public class myLog {

    public static void w(String tag, String msg)
    {
        if (MDActivity.useLog) Log.w(tag, msg);
    }
    public static void d(String tag, String msg)
    {
        if (MDActivity.useLog) Log.d(tag, msg);
    }
    public static void e(String tag, String msg)
    {
        if (MDActivity.useLog) Log.e(tag, msg);
    }
    public static void i(String tag, String msg)
    {
        if (MDActivity.useLog) Log.i(tag, msg);
    }


}
