/*
 * Process-wide singleton that stores the channel, app key, user ID, package and user category
 * passed to init, and lazily derives identifiers from the stored Context: a signing-certificate
 * hash, the user agent, a device ID, the Android ID and a hashed IMEI. Derived values are cached
 * in fields once they are non-empty, so later calls skip the system lookups. init must run before
 * any getter that reads mContext or mPkg. Hardware identifiers go through the private MD5 hex
 * digest, and the telephony lookups catch exceptions and return empty strings.
 */
package com.evrovex.lhrealnamesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;

import com.evrovex.lhrealnamesdk.utils.AppInfoUtils;

import java.security.MessageDigest;

/**
 * 实名认证SDK配置
 */

public class RealNameConfig {

    private Context mContext;
    private String mChannel;
    private String mUserId;
    private String mAppKey;
    private String mPkg;
    private String mDeviceId;
    private String androidId;
    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static RealNameConfig sInstance;
    private String mSign;
    private String mUa;
    private String mUmId;
    private String mOaid;
    private int mUserCategory;

    private final static String UUID_KEY = "uuid";
    private static final String UUID_NAME = "lh_uuid";

    /**
     * Takes the class lock on every call, so two threads racing on first use still get the same
     * instance.
     */
    public static RealNameConfig getInstance() {
        synchronized (RealNameConfig.class) {
            if (sInstance == null) {
                sInstance = new RealNameConfig();
            }

            return sInstance;
        }
    }

    private RealNameConfig() {
    }

    /**
     * Overwrites every stored setting but leaves the derived caches (mSign, mDeviceId, androidId,
     * mUa) untouched, so values computed before a second init keep being returned.
     */
    public void init(Context context, String channel, String appKey, String userId, String pkg, int userCategory) {
        mContext = context;
        mChannel = channel;
        mAppKey = appKey;
        mUserId = userId;
        mPkg = pkg;
        mUserCategory = userCategory;
    }

    public int getUserCategory() {
        return mUserCategory;
    }

    public void setUserCategory(int userCategory) {
        mUserCategory = userCategory;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setUmId(String umId) {
        mUmId = umId;
    }

    public String getUmId() {
        return mUmId;
    }

    public void setLHAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Computed once: the SHA1 signing info for mPkg is MD5-hashed into 32 lowercase hex
     * characters. If the digest yields an empty string, nothing is cached and the next call tries
     * again.
     */
    public String getSign() {
        if (TextUtils.isEmpty(mSign)) {
            mSign = digest(AppInfoUtils.getSingInfo(mPkg, "SHA1"));
        }
        return mSign;
    }

    /**
     * WebSettings.getDefaultUserAgent needs API 17. On older devices mUa is never set and null is
     * returned.
     */
    public String getUa() {
        if (TextUtils.isEmpty(mUa)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mUa = WebSettings.getDefaultUserAgent(mContext);
            }
        }
        return mUa;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    /**
     * Turns a missing OAID into an empty string, so callers always get a non-null value.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(mOaid)) {
            mOaid = "";
        }
        return mOaid;
    }

    public String getSDKVer() {
        return BuildConfig.VERSION_NAME;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserID() {
        return mUserId;
    }

    public String getPkgName() {
        return mPkg;
    }

    /**
     * Reads the host app's versionName from the PackageManager. Any lookup failure, including a
     * null context, reports "1.0.0".
     */
    public String getVer() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Resolution order: the cached value first; then the Android ID when READ_PHONE_STATE is not
     * granted or the telephony device ID is empty; otherwise the MD5 of the telephony device ID.
     * With no TelephonyManager the field is left as it was and returned. An exception returns ""
     * without caching, so the next call retries.
     */
    public String getDeviceID() {
        if (TextUtils.isEmpty(mDeviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // 没有读取手机状态权限时退回使用 Android ID
                        mDeviceId = getAndroidID();
                        return mDeviceId;
                    }

                    if (TextUtils.isEmpty(tm.getDeviceId())) {
                        mDeviceId = getAndroidID();
                    } else {
                        mDeviceId = digest(tm.getDeviceId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return mDeviceId;
    }

    /**
     * A non-empty value is cached after the first read. A null result becomes "", which is read
     * again on the next call because it is still empty.
     */
    public String getAndroidID() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * Unlike getDeviceID, nothing is cached and there is no Android ID fallback. It returns ""
     * when the permission is missing, the ID is empty or an exception occurs, and also when no
     * TelephonyManager exists.
     */
    public String getImei() {
        try {
            String imei = "";
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }

                if (TextUtils.isEmpty(tm.getDeviceId())) {
                    return "";
                } else {
                    imei = digest(tm.getDeviceId());
                }
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 of the input's bytes in the platform default charset, written as lowercase hex.
     */
    private String digest(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte md5[] = messageDigest.digest(input.getBytes());
            StringBuilder hex = new StringBuilder();

            for (byte b : md5) {
                // Masking with 255 gives the unsigned byte value: byte -1 becomes 255 and prints
                // as "ff", while byte 10 prints as "a" and is padded to "0a" below. That keeps the
                // result at exactly 32 characters.
                String tmp = Integer.toHexString(b & 255);
                if (tmp.length() < 2) {
                    hex.append(0);
                }

                hex.append(tmp);
            }

            return hex.toString();
        } catch (Exception e) {
            // A null input throws inside the try and also ends here, returning "".
            e.printStackTrace();
            return "";
        }
    }
}
