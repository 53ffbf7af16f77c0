/*
 * Runs the whole real-name flow once as a console walkthrough. It starts SdkServer on a free port,
 * points the SDK at it and initialises the game bridge and RealNameManager. It then plays the
 * Android side by building RealNameActivity and filling its verify form from system properties.
 * Each step prints a [game] line, and each early return stops the server first. The outcome is
 * read back from dialogs, toasts, log lines and SPUtils; nothing is asserted.
 */
package com.evrovex.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.GDTRewardVideo;
import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.lhrealnamesdk.activity.RealNameActivity;
import com.evrovex.lhrealnamesdk.utils.SPUtils;
import com.evrovex.sdkservice.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: does what the game's Unity scripts do, then Android's part, under Robolectric, with
 * the replacement server from stubs/. Not a test: the README's test command does not run it.
 *
 *   mvn -B -q test -Dtest=GameStart -DrealName=张三 -DcardNo=110101199003071233
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Set only by the finish listener; at the end it tells a finished flow apart from one that got
     * no answer.
     */
    private boolean mFinished;

    private static void say(String line) {
        System.out.println("[game] " + line);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times at 10 ms, about ten seconds. Each poll drains the main looper
        // so results posted by background requests are delivered. On timeout it returns quietly
        // rather than failing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(0);
        // The property has to hold the server's URL before the SDK sends its first request, so it
        // is set ahead of any init.
        System.setProperty("lhrealnamesdk.server", server.url());
        say("The SDK's server (replacement) listens at " + server.url());

        // The game's part
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GDTRewardVideo.getInstance().init(game);
        String channel = GDTRewardVideo.getInstance().getChannel();
        RealNameManager manager = RealNameManager.getInstance();
        manager.init(game, channel, "demo-app-key", "player-1", game.getPackageName(), 0);
        manager.setActivity(game);
        manager.setOnRealNameFinishListener(() -> {
            mFinished = true;
            say("Finish listener called: real-name verification is over, the game goes on.");
            GDTRewardVideo.getInstance().sendUmengEvent("real_name_finish");
        });
        say("SDK initialised for package " + game.getPackageName() + ", channel " + channel + "; startRealName()");
        manager.startRealName();

        // Android's part: the activity that startRealName asks for, one second later
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric only records the launch, so the Intent is taken and built into an activity
        // by hand to run its lifecycle.
        Intent intent = shadowOf(game).getNextStartedActivity();
        say("Android launches " + intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        // The screen either closes on its own, for example when verification is off or already
        // done, or shows a dialog; either ends the wait.
        waitFor(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Dialog form = ShadowDialog.getLatestDialog();
        // A dialog without tv_commit is some other notice, such as the network one, so the
        // walkthrough stops there.
        if (form == null || form.findViewById(R.id.tv_commit) == null) {
            say("No verify form was shown; the screen " + (screen.isFinishing() ? "closed." : "is still open."));
            server.stop();
            return;
        }
        say("The verify form is showing: a name field, an ID number field and a commit button.");

        String name = System.getProperty("realName");
        String cardNo = System.getProperty("cardNo");
        // The run stops only when both properties are absent. One given alone is typed with the
        // other field empty, which leaves commit disabled below.
        if (name == null && cardNo == null) {
            say("No -DrealName / -DcardNo given: stopping at the form.");
            server.stop();
            return;
        }
        ((EditText) form.findViewById(R.id.et_name)).setText(name == null ? "" : name);
        ((EditText) form.findViewById(R.id.et_code)).setText(cardNo == null ? "" : cardNo);
        say("Typed name '" + (name == null ? "" : name) + "' and ID number '" + (cardNo == null ? "" : cardNo) + "'");
        TextView commit = form.findViewById(R.id.tv_commit);
        // The form enables commit only while both fields hold non-blank text.
        if (!commit.isEnabled()) {
            say("The commit button stays disabled: both fields must be filled.");
            server.stop();
            return;
        }
        say("Tapping commit; the pending dialog shows while the server checks the number.");
        commit.performClick();
        // Read right after the click, the latest dialog is the pending one; it closes once the
        // server's answer has been handled.
        Dialog pending = ShadowDialog.getLatestDialog();
        waitFor(() -> !pending.isShowing());

        // The checks run in order: a showing juvenile notice wins, then any toast (a server
        // message or no network), then an unfinished flow.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest.isShowing() && latest.findViewById(R.id.tv_i_know) != null) {
            say("The juvenile notice is showing: its button closes the game.");
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            say("Toast: " + ShadowToast.getTextOfLatestToast());
        } else if (!mFinished) {
            say("No answer: the form stays open.");
        }
        ShadowLog.getLogsForTag("MobclickAgent").forEach(log -> say("Umeng stand-in logged: " + log.msg));
        // A stored 0 and a missing key both print as 0 here.
        say("Stored: key_real_name_verify=" + SPUtils.getInt(RealNameManager.KEY_REAL_NAME_VERIFY)
                + ", key_is_juveniles=" + SPUtils.getInt(RealNameManager.KEY_IS_JUVENILES)
                + "; the verify screen is " + (screen.isFinishing() ? "closed." : "open."));
        server.stop();
    }
}
