/*
 * Static helpers for checking input and connectivity. One reports whether any network is in the
 * connected state, and two test a string's shape with regular expressions. isNetworkAvailable
 * takes its context from RealNameManager, so that context must already be set.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evrovex.lhrealnamesdk.RealNameManager;

import java.util.regex.Pattern;

public class CommonUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) RealNameManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                // Returns true at the first CONNECTED entry; a missing service, a null array or an
                // empty array gives false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isPassword(String password) {
        // The whole string must be 6 to 16 ASCII letters or digits: for example "abc123" passes,
        // while "abc12" (too short) and "abc 123" (contains a space) fail.
        return Pattern.matches("^[a-zA-Z0-9]{6,16}$", password);
    }

    /**
     * Accepts 18 digits, or 17 digits followed by x or X.
     */
    public static boolean checkIdentityCardNumber(String identityCardNumber) {
        if (TextUtils.isEmpty(identityCardNumber)) {
            return false;
        }

        // Only the shape is tested; no check digit is computed, so any 18 digits pass.
        if (identityCardNumber.matches("[0-9]{17}[xX]") || identityCardNumber.matches("[0-9]{18}")) {
            return true;
        } else {
            return false;
        }
    }
}
