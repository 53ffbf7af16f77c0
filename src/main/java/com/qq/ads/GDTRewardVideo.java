/*
 * Provides a lazily created shared instance that stores a Context from init and uses it to read
 * the channel string resource, send MobclickAgent events and derive device identifiers.
 * getDeviceID returns an MD5 hex hash of the telephony device ID when READ_PHONE_STATE is granted
 * and the ID is non-empty, falling back to the Android ID otherwise, while getImei returns an
 * empty string in every case where no hash is produced. loadAd clears the flags that isGDTLoad
 * reads. Call init before any method that reads mContext, except loadAd.
 */
package com.qq.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bytedance.android.UnionApplication;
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
     * The unlocked null test avoids synchronizing once the instance exists; the second test inside
     * the lock keeps two racing threads from creating two instances.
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
        // Replaces the Context used by all later calls.
        mContext = context;
    }

    public void loadAd() {
        // With no Context the flags keep their previous values.
        if (mContext == null) return;
        TextUtils.equals(getChannel(), "TT");

        // Clearing adLoaded here means isGDTLoad returns false until something sets it again.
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
     * Starts empty and stays empty if the telephony service is missing or the Android ID fallback
     * is empty.
     */
    public String getDeviceID() {
        String result="";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
               result= getAndroidID();
            }else {
                // A missing permission or an empty device ID both lead to the Android ID; only a
                // non-empty ID is hashed.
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
        // Maps null and empty alike to an empty string.
        if (TextUtils.isEmpty(androidId)){
            return "";
        }else {
            Log.e("androidId",androidId);
            return androidId;
        }
    }


    public  String getOaid(){

        // Takes the static oaid from UnionApplication and turns null or empty into an empty
        // string.
        if (TextUtils.isEmpty(UnionApplication.oaid)){
            return "";
        }else {
            Log.e(TAG,UnionApplication.oaid);
           return UnionApplication.oaid;
        }

    }



    /**
     * Each path that cannot produce a hash returns an empty string, with no Android ID fallback.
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
     * MD5 of the default-charset bytes, rendered as lowercase hex; any exception, such as from a
     * null value, results in an empty string.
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
                // A single-digit hex value such as "f" for 0x0f gets a leading 0, so each byte
                // contributes two characters and the output is 32 long.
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

}
