/*
 * Forwards library log calls to android.util.Log: error and debug messages are written, info
 * messages are dropped.
 */
package it.seat.pusho;

import android.util.Log;

public class PushoLog {
    public static void info(String tag, String msg) {
        // Informational logging is disabled.
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void debug(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }
}
