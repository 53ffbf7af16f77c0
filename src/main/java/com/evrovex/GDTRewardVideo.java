/*
 * Keeps one shared instance that, after init supplies a Context, reads the app's channel string
 * resource, reports named events through MobclickAgent and builds device identifiers. getDeviceID
 * prefers an MD5 hex hash of the telephony device ID when READ_PHONE_STATE is granted and that ID
 * is non-empty, and otherwise returns the Android ID; getImei returns the same hash but gives an
 * empty string instead of falling back. GetSign hashes the package signing info once and caches
 * it. Methods that read mContext, apart from loadAd, need init to have run first.
 */
package com.evrovex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bytedance.android.UnionApplication;
import com.evrovex.lhrealnamesdk.utils.AppInfoUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.R;

import java.security.MessageDigest;

public class GDTRewardVideo {
    private static final String TAG = "QQ——GDT AD:";
    private Context mContext;
    private boolean videoCached;
    private boolean adLoaded;
    private static GDTRewardVideo mInstance = null;

    private String rewardID_1 = "YOUR_REWARD_ID_1";
    private String rewardID_2 = "YOUR_REWARD_ID_2";

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static GDTRewardVideo getInstance() {
        if (mInstance == null) {
            synchronized (GDTRewardVideo.class) {
                if (mInstance == null) {
                    mInstance = new GDTRewardVideo();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // Every later call uses this Context, and each call to init replaces it.
        mContext = context;
    }

    public void loadAd() {
        // Returns before touching the flags when init has not run.
        if (mContext == null) return;
        TextUtils.equals(getChannel(), "TT");

        // Both flags are reset on each load, so isGDTLoad reports false right after this call.
        adLoaded = false;
        videoCached = false;
    }

    public boolean isGDTLoad() {
        return adLoaded;
    }

    public void showAd() {
    }

    /**
     * 上报友盟事件信息
     */
    public void sendUmengEvent(String event) {
        MobclickAgent.onEvent(mContext, event);
    }

    public String getChannel() {
        return mContext.getString(R.string.channel);
    }


    /**
     * The result stays empty when there is no telephony service, or when the Android ID fallback
     * is itself empty.
     */
    public String getDeviceID() {
        String result="";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
               result= getAndroidID();
            }else {
                // A non-empty device ID yields its 32-character hex hash; an empty one falls back
                // to the Android ID, as a missing permission does.
                if (!TextUtils.isEmpty(tm.getDeviceId())){
                    Log.e("imei", "getDevImei: " + digest(tm.getDeviceId()));
                     result= digest(tm.getDeviceId());
                }else {
                     result = getAndroidID();
                }
            }
        }
        return result;
    }

   public  String getAndroidID(){
        String  androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null and empty both become an empty string, so callers never receive null.
        if (TextUtils.isEmpty(androidId)){
            return "";
        }else {
            Log.e("androidId",androidId);
            return androidId;
        }
    }


    public  String getOaid(){

        // Reads the static oaid held by UnionApplication; null or empty gives an empty string.
        if (TextUtils.isEmpty(UnionApplication.oaid)){
            return "";
        }else {
            Log.e(TAG,UnionApplication.oaid);
           return UnionApplication.oaid;
        }

    }



    /**
     * Unlike getDeviceID, each failure here (no telephony service, no permission, empty ID)
     * returns an empty string rather than the Android ID.
     */
    public String getImei() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                if (TextUtils.isEmpty(tm.getDeviceId())){
                    return "";
                }else {
                    Log.e("imei", "getDevImei: " + digest(tm.getDeviceId()));
                    return digest(tm.getDeviceId());
                }
            }
        }
        return "";
    }

    /**
     * Hashes the default-charset bytes of value with MD5 and returns lowercase hex; any exception,
     * including the one a null value causes, is caught and gives an empty string.
     */
    public static String digest(String value) {
        try {
            //返回实现指定摘要算法的 MessageDigest 对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(value.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                //将字节转换为十六进制字符串
                String high = Integer.toHexString(b & 0xff);
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to
                // "0a", keeping every byte at two characters and the whole result at 32.
                if (high.length() < 2) {
                    //判断缺位
                    sb.append(0);
                }
                sb.append(high);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 获取包签名
     */
    private String  sign ;

    /**
     * Computes the hash on the first call and returns the cached value afterwards; an empty result
     * counts as not cached, so it is computed again next time.
     */
    public String GetSign() {
            if (TextUtils.isEmpty(sign)){
                String singInfo = AppInfoUtils.getSingInfo(mContext, mContext.getPackageName(), "SHA1");
                sign = digest(singInfo);
            }
        return sign;
    }
}
