package com.solbevio.code.util;

import android.util.Log;

/**
 * Debug logging that can be switched off in one place.
 */
public class LogUtil {

    public static boolean enabled = true;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
