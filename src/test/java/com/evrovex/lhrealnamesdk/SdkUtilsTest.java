/*
 * Checks the SDK's helpers under Robolectric: the need-real-name rule, DialogShower's pending
 * dialog, SPUtils storage, the ID number and password patterns, the network check and the device
 * identifiers. setUp resets DialogShower's static mIsCancel. It then rebuilds RealNameManager and
 * RealNameConfig through initFresh, which the identifier test calls again after each permission or
 * telephony change so the config sees it.
 */
package com.evrovex.lhrealnamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.dialog.DialogShower;
import com.evrovex.lhrealnamesdk.utils.CommonUtils;
import com.evrovex.lhrealnamesdk.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // mIsCancel is static and carries over between calls, so it is set back to false before
        // each test.
        ReflectionHelpers.setStaticField(DialogShower.class, "mIsCancel", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initFresh();
    }

    private void initFresh() {
        ReflectionHelpers.setStaticField(RealNameManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RealNameConfig.class, "sInstance", null);
        RealNameManager.getInstance().init(activity, "toutiao01", "app-key", "user-1", activity.getPackageName(), 0);
    }

    @Test
    public void isNeedRealNameUnlessVerifiedAdult() {
        RealNameManager manager = RealNameManager.getInstance();
        // With nothing stored, verification is needed. Only verify 1 with the juvenile flag not 1
        // clears the need.
        assertTrue(manager.isNeedRealName());
        SPUtils.put(RealNameManager.KEY_REAL_NAME_VERIFY, 1);
        assertFalse(manager.isNeedRealName());
        SPUtils.put(RealNameManager.KEY_IS_JUVENILES, 1);
        // A verified minor still needs real name, so the game keeps blocking.
        assertTrue(manager.isNeedRealName());
        SPUtils.put(RealNameManager.KEY_REAL_NAME_VERIFY, 0);
        SPUtils.put(RealNameManager.KEY_IS_JUVENILES, 0);
        assertTrue(manager.isNeedRealName());
    }

    private static void assertPending(AlertDialog dialog, String message, boolean cancelable) {
        assertTrue(dialog.isShowing());
        // The message view is a field named tv, read by reflection.
        assertEquals(message, ((TextView) ReflectionHelpers.getField(dialog, "tv")).getText().toString());
        assertEquals(cancelable, shadowOf(dialog).isCancelable());
    }

    @Test
    public void showPendingTakesMessageAndCancelability() {
        // The boolean-only form sets cancelability and shows the default message.
        assertPending(DialogShower.showPending(activity, true), "正在加载..", true);
        // the message-only form keeps the cancelability of the call before it
        assertPending(DialogShower.showPending(activity, "验证中"), "验证中", true);
        // The no-argument form is not cancelable.
        assertPending(DialogShower.showPending(activity), "正在加载..", false);
        assertPending(DialogShower.showPending(activity, "提交中", true), "提交中", true);
        // An empty message falls back to the default text.
        assertPending(DialogShower.showPending(activity, "", false), "正在加载..", false);
    }

    @Test
    public void spUtilsStoresEachTypeAndRemoves() {
        SPUtils.put("s", "v");
        SPUtils.put("i", 3);
        SPUtils.put("b", true);
        SPUtils.put("f", 1.5f);
        SPUtils.put("l", 7L);
        // A value of a type with no matching setter is stored as its toString, which getString
        // returns.
        SPUtils.put("o", new StringBuilder("sb"));
        // The null put adds an entry: reading key "" afterwards gives "" rather than the default,
        // and the map holds seven entries.
        SPUtils.put(null, null);
        assertEquals("v", SPUtils.getString("s"));
        assertEquals(3, SPUtils.getInt("i"));
        assertEquals(7L, SPUtils.getLong("l"));
        assertEquals("sb", SPUtils.getString("o"));
        assertEquals("", SPUtils.getString("", "default"));
        Map<String, ?> all = SPUtils.getAll(activity);
        assertEquals(true, all.get("b"));
        assertEquals(1.5f, all.get("f"));
        // Seven entries: the six typed puts plus the one from the null put.
        assertEquals(7, all.size());
        // absent keys and type mismatches give the default
        assertEquals(0, SPUtils.getInt("s"));
        assertEquals(5, SPUtils.getInt("missing", 5));
        assertEquals("", SPUtils.getString("missing"));
        assertEquals(0L, SPUtils.getLong("i"));

        SPUtils.remove("s");
        assertFalse(SPUtils.contains(activity, "s"));
        assertTrue(SPUtils.contains(activity, "i"));
        // clear, contains and getAll take a Context, while put, get and remove use the one from
        // init.
        SPUtils.clear(activity);
        assertTrue(SPUtils.getAll(activity).isEmpty());
    }

    @Test
    public void identityCardNumberAndPasswordRules() {
        assertFalse(CommonUtils.checkIdentityCardNumber(null));
        assertFalse(CommonUtils.checkIdentityCardNumber(""));
        assertTrue(CommonUtils.checkIdentityCardNumber("110101199003071233"));
        // It is accepted even though the check sum would pick '3', so this check covers only the
        // format: 17 digits then a digit or X in either case.
        assertTrue(CommonUtils.checkIdentityCardNumber("11010119900307123x"));
        assertTrue(CommonUtils.checkIdentityCardNumber("11010119900307123X"));
        assertFalse(CommonUtils.checkIdentityCardNumber("11010119900307123"));
        assertFalse(CommonUtils.checkIdentityCardNumber("1101011990030712334"));

        // The bounds run from 6 to 16 letters and digits; an underscore fails.
        assertTrue(CommonUtils.isPassword("abc123"));
        assertTrue(CommonUtils.isPassword("abcdefgh12345678"));
        assertFalse(CommonUtils.isPassword("abc12"));
        assertFalse(CommonUtils.isPassword("abcdefgh123456789"));
        assertFalse(CommonUtils.isPassword("abc_123"));
    }

    @Test
    public void networkIsAvailableOnlyWithAConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected default network.
        assertTrue(CommonUtils.isNetworkAvailable());
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Disconnecting every NetworkInfo is enough to make the check false.
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(CommonUtils.isNetworkAvailable());
        shadowOf(manager).setDefaultNetworkActive(false);
        assertFalse(CommonUtils.isNetworkAvailable());
    }

    @Test
    public void deviceIdAndImeiNeedReadPhoneState() {
        // ANDROID_ID is written through Settings.System, and the config reads it back.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        assertEquals("android-1", RealNameConfig.getInstance().getDeviceID());
        assertEquals("", RealNameConfig.getInstance().getImei());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // initFresh rebuilds RealNameConfig so it sees the grant; both identifiers then return the
        // same fixed digest.
        initFresh();
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", RealNameConfig.getInstance().getDeviceID());
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", RealNameConfig.getInstance().getImei());

        // With no telephony ID the config falls back as it did without the permission.
        shadowOf(telephony).setDeviceId(null);
        initFresh();
        assertEquals("android-1", RealNameConfig.getInstance().getDeviceID());
        assertEquals("", RealNameConfig.getInstance().getImei());
    }
}
