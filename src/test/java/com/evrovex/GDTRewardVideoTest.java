/*
 * Drives the two GDTRewardVideo singletons, one in com.evrovex and one in com.qq.ads, through the
 * calls the game makes. It checks the channel, device ID, IMEI, oaid, digest and signature each
 * returns. setUp resets both singletons and the static oaid. It then fixes an ANDROID_ID and a
 * telephony device ID, so each test starts with known identifiers but without the phone-state
 * permission.
 */
package com.evrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.android.UnionApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Both bridges as the Unity scripts call them; Robolectric denies READ_PHONE_STATE until granted. */
@RunWith(RobolectricTestRunner.class)
public class GDTRewardVideoTest {
    static final String DEVICE_MD5 = "40bab137c0b007a222fa3fa1782c5ea7";
    private Activity activity;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new object, so init state from an
        // earlier test does not carry over.
        ReflectionHelpers.setStaticField(GDTRewardVideo.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.qq.ads.GDTRewardVideo.class, "mInstance", null);
        // oaid is a public static field, so it has to be reset by hand between tests.
        UnionApplication.oaid = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
    }

    @Test
    public void evrovexBridge() {
        GDTRewardVideo video = GDTRewardVideo.getInstance();
        // loadAd is called before init on purpose: the test only needs it not to throw.
        video.loadAd();
        video.init(activity);
        assertEquals("toutiao01", video.getChannel());
        video.loadAd();
        assertFalse(video.isGDTLoad());
        assertEquals("android-1", video.getDeviceID());
        // Without READ_PHONE_STATE the IMEI is empty and the device ID falls back to the
        // ANDROID_ID written in setUp.
        assertEquals("", video.getImei());
        assertEquals("", video.getOaid());
        // The value is set after the first read and still comes back, so getOaid reads the static
        // field on each call rather than caching it at init.
        UnionApplication.oaid = "oaid-1";
        assertEquals("oaid-1", video.getOaid());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GDTRewardVideo.digest("abc"));
        // A null input gives an empty string rather than an exception.
        assertEquals("", GDTRewardVideo.digest(null));

        // Once the permission is granted, both the device ID and the IMEI return DEVICE_MD5
        // instead of ANDROID_ID or empty.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(DEVICE_MD5, video.getDeviceID());
        assertEquals(DEVICE_MD5, video.getImei());
        // With no telephony ID, the permission alone is not enough: the device ID falls back to
        // ANDROID_ID and the IMEI to empty.
        shadowOf(telephony).setDeviceId(null);
        assertEquals("android-1", video.getDeviceID());
        assertEquals("", video.getImei());

        // MD5 of the hex SHA-1 of the certificate bytes 01 02 03
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // The signature is set after init, so GetSign must read it from the package manager at
        // call time.
        assertEquals("4883057c885a33e4f89e666bfff07e9a", video.GetSign());
    }

    @Test
    public void qqBridge() {
        // The com.qq.ads bridge gets the same checks as the evrovex one, without the null digest
        // and the signature.
        com.qq.ads.GDTRewardVideo video = com.qq.ads.GDTRewardVideo.getInstance();
        video.loadAd();
        video.init(activity);
        assertEquals("toutiao01", video.getChannel());
        video.loadAd();
        assertFalse(video.isGDTLoad());
        assertEquals("android-1", video.getDeviceID());
        assertEquals("", video.getImei());
        UnionApplication.oaid = "oaid-1";
        assertEquals("oaid-1", video.getOaid());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", com.qq.ads.GDTRewardVideo.digest("abc"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(DEVICE_MD5, video.getDeviceID());
        assertEquals(DEVICE_MD5, video.getImei());
    }
}
