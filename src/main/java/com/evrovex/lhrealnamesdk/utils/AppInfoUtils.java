package com.evrovex.lhrealnamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Reads the signing certificate of an installed package.
 */
public class AppInfoUtils {

    /**
     * Before init this is null. The two-argument getSingInfo then fails inside its try and returns
     * "".
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static String getSingInfo(String pkg, String algorithm) {
        return getSingInfo(mContext, pkg, algorithm);
    }

    /**
     * The package's first signing certificate digested with the named algorithm, as lowercase hex;
     * "" when the package or its signature cannot be read.
     */
    public static String getSingInfo(Context context, String pkg, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first certificate counts. A package signed with several is judged by that
            // one alone.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 stops negative bytes from sign-extending, so each byte gives
                // exactly two digits: -1 gives "ff", not "ffffffff".
                hex.append(String.format("%02x", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
