/*
 * Logs every message at error level under one fixed tag, whatever its actual severity.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String msg) {
        Log.e("==LeHuo==", msg);
    }
}
