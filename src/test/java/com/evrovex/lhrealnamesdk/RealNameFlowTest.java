/*
 * Exercises RealNameManager end to end against a local SdkServer. Each test resets the manager and
 * config singletons, inits with a new game activity, calls startRealName and builds the
 * RealNameActivity it asked for. Helpers fill the verify form, wait on the main looper while
 * background requests run, toggle connectivity and restart the server on its old port. One server
 * is shared through a static field, and verifyIdcard is set back to 1 before each test. Outcomes
 * are checked through dialogs, toasts, SPUtils flags and the count of finish-listener calls.
 */
package com.evrovex.lhrealnamesdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.activity.RealNameActivity;
import com.evrovex.lhrealnamesdk.utils.HttpRequestUtil;
import com.evrovex.lhrealnamesdk.utils.SPUtils;
import com.evrovex.sdkservice.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The flow as the game starts it, with the replacement server from stubs/ answering. The server is
 * started, and lhrealnamesdk.server set, before anything in this sandbox loads HttpRequestUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameFlowTest {
    /**
     * It passes SdkServer's check: the weighted sum of the first 17 digits is 174, and 174 % 11 =
     * 9, which picks '3' from "10X98765432", matching the last character. Characters 7 to 14 give
     * a birth date more than eighteen years back.
     */
    static final String ADULT = "110101199003071233";
    /**
     * It also passes the check: the sum is 161, and 161 % 11 = 7, which picks '5'. Its birth date
     * is less than eighteen years back, so the server answers isJuveniles 1.
     */
    static final String MINOR = "110101201506151235";

    /**
     * Static, so every test talks to one server on one port.
     */
    private static SdkServer server;
    private Activity game;
    /**
     * Counts finish-listener calls; a flow blocked for a minor must leave it unchanged.
     */
    private int finished;

    @Before
    public void setUp() throws IOException {
        // Only the first test starts the server and sets the URL, because the property must be in
        // place before HttpRequestUtil loads. Later tests reuse both.
        if (server == null) {
            server = SdkServer.start(0);
            System.setProperty("lhrealnamesdk.server", server.url());
        }
        server.verifyIdcard = 1;
        // Clearing both singletons makes init build new ones bound to this test's activity.
        ReflectionHelpers.setStaticField(RealNameManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RealNameConfig.class, "sInstance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init(true, "app-key");
    }

    private void init(boolean useGameSDK, String appKey) {
        RealNameManager manager = RealNameManager.getInstance();
        // The last argument selects the useGameSDK path. The 2 reappears in app info as
        // userCategory.
        manager.init(game, "toutiao01", appKey, "user-1", game.getPackageName(), 2, useGameSDK);
        manager.setActivity(game);
        manager.setOnRealNameFinishListener(() -> finished++);
    }

    /** startRealName, one second, then Android's part: the activity it asked for. */
    private RealNameActivity start() {
        RealNameManager.getInstance().startRealName();
        // startRealName launches the activity one second later on the main looper, so the clock is
        // advanced before the Intent is looked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Unlike GameStart's wait, a condition that never holds fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitDialogOrFinish(Activity activity) throws InterruptedException {
        await(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RealNameManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default-network flag and the active NetworkInfo are set together, so every
        // connectivity check the SDK makes agrees; connected means a Wi-Fi network.
        shadowOf(manager).setDefaultNetworkActive(connected);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private static void restartServer() throws IOException {
        // Reusing the old port keeps the URL the SDK already holds valid.
        server = SdkServer.start(server.port());
    }

    private static Dialog form() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_commit marks the verify form among the SDK's dialogs.
        assertNotNull(dialog.findViewById(R.id.tv_commit));
        return dialog;
    }

    /** Types both fields, taps commit and waits for the pending dialog to close. */
    private static void commit(Dialog form, String name, String code) throws InterruptedException {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_code)).setText(code);
        TextView commit = form.findViewById(R.id.tv_commit);
        assertTrue(commit.isEnabled());
        commit.performClick();
        // Read right after the click, the latest dialog is the pending one shown during the
        // request.
        Dialog pending = ShadowDialog.getLatestDialog();
        await(() -> !pending.isShowing());
    }

    @Test
    public void autoPopOpensFormWhoseCommitNeedsBothFields() {
        // With setAutoPop the form is already showing when start returns, with no wait for the
        // parameter request.
        RealNameManager.getInstance().setAutoPop();
        start();
        Dialog form = form();
        EditText name = form.findViewById(R.id.et_name);
        EditText code = form.findViewById(R.id.et_code);
        TextView commit = form.findViewById(R.id.tv_commit);
        assertFalse(commit.isEnabled());
        name.setText("张三");
        assertFalse(commit.isEnabled());
        code.setText(ADULT);
        assertTrue(commit.isEnabled());
        // A name of only a space disables commit again, so the fields are checked after trimming.
        name.setText(" ");
        assertFalse(commit.isEnabled());
    }

    @Test
    public void verifiedAdultClosesAndReports() {
        SPUtils.put(RealNameManager.KEY_REAL_NAME_VERIFY, 1);
        SPUtils.put(RealNameManager.KEY_IS_JUVENILES, 0);
        // Stored flags for a verified adult close the screen as soon as it is created and report
        // through the listener.
        assertTrue(start().isFinishing());
        assertEquals(1, finished);
    }

    @Test
    public void verifiedMinorGetsNoticeWhoseButtonClosesBothActivities() {
        SPUtils.put(RealNameManager.KEY_REAL_NAME_VERIFY, 1);
        SPUtils.put(RealNameManager.KEY_IS_JUVENILES, 1);
        RealNameActivity activity = start();
        assertFalse(activity.isFinishing());
        // The notice's button finishes the game activity too, and the listener is never called for
        // a minor.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(game.isFinishing());
        assertEquals(0, finished);
    }

    @Test
    public void parameterRequestOpensFormOnlyWhenVerifyIdcardIsOne() throws Exception {
        RealNameActivity activity = start();
        awaitDialogOrFinish(activity);
        assertFalse(activity.isFinishing());
        form();

        ShadowDialog.reset();
        // Without autoPop, verifyIdcard 0 turns verification off: the screen finishes with no
        // dialog and the flow counts as finished.
        server.verifyIdcard = 0;
        init(false, "app-key");
        activity = start();
        awaitDialogOrFinish(activity);
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, finished);

        server.verifyIdcard = 1;
        // A null app key makes SdkServer answer busCode 1001. The flow is expected to end as
        // finished rather than show the form.
        init(true, null);
        activity = start();
        awaitDialogOrFinish(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2, finished);
    }

    @Test
    public void failedRequestWithoutNetworkWaitsForNetworkAndAsksAgain() throws Exception {
        // With the server down and no network, the request fails and a network notice appears
        // instead of the form.
        server.stop();
        try {
            setNetwork(false);
            RealNameActivity activity = start();
            awaitDialogOrFinish(activity);
            Dialog notice = ShadowDialog.getLatestDialog();
            notice.findViewById(R.id.tv_go_setting).performClick();
            // tv_go_setting opens the Wi-Fi settings screen.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

            // A connectivity broadcast while still offline must leave the notice up.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(getMainLooper()).idle();
            assertTrue(notice.isShowing());
        } finally {
            // The restart is in finally, so a failed assertion does not leave later tests without
            // a server.
            restartServer();
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        setNetwork(true);
        // The broadcast reaches the SDK's receiver, which asks again now that there is a network;
        // the form then replaces the notice.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The test waits for a new latest dialog, not just for the notice to close, so the new
        // request's answer has arrived.
        await(() -> ShadowDialog.getLatestDialog() != notice);
        assertFalse(notice.isShowing());
        form();
    }

    @Test
    public void commitStoresFlagsThenClosesForAdultOrShowsNoticeForMinor() throws Exception {
        RealNameManager.getInstance().setAutoPop();
        RealNameActivity activity = start();
        // MINOR passes the check, so both flags become 1, the juvenile notice stays up and the
        // listener is not called.
        commit(form(), "张三", MINOR);
        assertEquals(1, SPUtils.getInt(RealNameManager.KEY_REAL_NAME_VERIFY));
        assertEquals(1, SPUtils.getInt(RealNameManager.KEY_IS_JUVENILES));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know));
        assertFalse(activity.isFinishing());
        assertEquals(0, finished);

        ShadowDialog.reset();
        // Clearing the stored flags makes the next start show the form again instead of the stored
        // juvenile result.
        SPUtils.clear(activity);
        activity = start();
        // Only the last character differs from ADULT's, so the check fails. isOk 0 is stored as 0,
        // the juvenile key is never written and the flow still finishes.
        commit(form(), "张三", "110101199003071234");
        assertEquals(0, SPUtils.getInt(RealNameManager.KEY_REAL_NAME_VERIFY));
        assertFalse(SPUtils.contains(activity, RealNameManager.KEY_IS_JUVENILES));
        assertTrue(activity.isFinishing());
        assertEquals(1, finished);

        ShadowDialog.reset();
        activity = start();
        // A lowercase x is accepted because verify upper-cases the last character before
        // comparing; the test expects isOk 1 and isJuveniles 0.
        commit(form(), "李四", "32010220080229002x");
        assertEquals(1, SPUtils.getInt(RealNameManager.KEY_REAL_NAME_VERIFY));
        // The -1 default tells a stored 0 apart from a missing key.
        assertEquals(0, SPUtils.getInt(RealNameManager.KEY_IS_JUVENILES, -1));
        assertTrue(activity.isFinishing());
        assertEquals(2, finished);
        assertFalse(RealNameManager.getInstance().isNeedRealName());
    }

    @Test
    public void commitToastsServerMessageOrMissingNetwork() throws Exception {
        RealNameManager.getInstance().setAutoPop();
        RealNameActivity activity = start();
        Dialog form = form();
        // Ten characters fail the server's pattern, so the busCode 1003 message becomes a toast
        // and the form stays open.
        commit(form, "张三", "1101011990");
        assertEquals("ID number must be 17 digits followed by a digit or X", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        server.stop();
        try {
            setNetwork(false);
            commit(form, "张三", ADULT);
        } finally {
            restartServer();
        }
        // Without a network the failure toasts the SDK's no_network string, not a server message.
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, finished);
    }

    @Test
    public void appInfoCarriesConfig() throws Exception {
        // The signature bytes are set before getAppInfo reads them from the package manager.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        RealNameConfig.getInstance().setOaid("oaid-1");
        // getAppInfo is reached by reflection rather than through a public call.
        JSONObject appInfo = ReflectionHelpers.callStaticMethod(HttpRequestUtil.class, "getAppInfo");
        assertEquals(game.getPackageName(), appInfo.getString("pkg"));
        assertEquals("toutiao01", appInfo.getString("chn"));
        assertEquals("app-key", appInfo.getString("key"));
        assertEquals("1.0.6", appInfo.getString("ver"));
        assertEquals("user-1", appInfo.getString("uid"));
        assertEquals("android-1", appInfo.getString("deviceId"));
        // No READ_PHONE_STATE grant here, so imei is empty and deviceId falls back to ANDROID_ID.
        assertEquals("", appInfo.getString("imei"));
        assertEquals("android-1", appInfo.getString("androidId"));
        // MD5 of the hex SHA-1 of the certificate bytes 01 02 03
        assertEquals("4883057c885a33e4f89e666bfff07e9a", appInfo.getString("sig"));
        assertEquals("oaid-1", appInfo.getString("oaid"));
        assertEquals("1.0.7", appInfo.getString("sdkVer"));
        assertEquals(2, appInfo.getInt("userCategory"));
        // The user-agent string is only checked for being non-empty.
        assertFalse(appInfo.getString("ua").isEmpty());
    }
}
