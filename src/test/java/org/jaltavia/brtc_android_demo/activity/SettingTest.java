/*
 * Drives the demo's settings screens under Robolectric and checks that each toggle, picker and
 * bitrate field writes its preference and that a reopened screen reads it back. LoginServer is
 * started before each test. The logout test checks that logging out from the settings screen
 * empties the saved login, after which MainActivity sends the user to LoginActivity. The last test
 * checks that a long click on MainActivity's calling-mode text switches the server environment.
 * All screens read and write the preferences returned by LoginTest.prefs, so what one screen saves
 * is what the next screen built in the same test shows.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.jaltavia.brtc_android_demo.activity.LoginTest.prefs;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.jaltavia.brtc_android_demo.test.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servers.LoginServer;

/** The settings screens, logout and the environment switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Logout and login in these tests send their requests to LoginServer.
     */
    @Before
    public void startServer() throws Exception {
        LoginServer.start();
    }

    /**
     * Reads a switch's state from the drawable resource its ImageView was created from; any
     * resource other than ic_switch_on counts as off.
     */
    private static boolean isOn(Activity activity, int id) {
        ImageView icon = activity.findViewById(id);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.ic_switch_on;
    }

    /**
     * Chooses a row of the newest dialog as a tap on its list would, then checks that the dialog
     * closed; an AlertDialog with a list must be showing.
     */
    private static void pick(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        assertFalse(dialog.isShowing());
    }

    /** Taps each toggle: its icon flips and its key is saved; a reopened screen shows the same. */
    private static void checkToggles(Class<? extends Activity> screen, int[] ids, String[] keys) {
        // setup() runs the activity through create, start and resume, so the icons already show
        // the saved states.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < ids.length; i++) {
            // The starting state is whatever saved preferences left, so the check is that the
            // switch flips, not that it has a fixed default.
            boolean before = isOn(activity, ids[i]);
            activity.findViewById(ids[i]).performClick();
            assertEquals(keys[i], !before, isOn(activity, ids[i]));
            // The default passed is the old state, so a key that was never written fails here
            // instead of passing by chance.
            assertEquals(keys[i], !before, prefs().getBoolean(keys[i], before));
        }
        // A second activity must load the same states from preferences, because it shares no views
        // with the first one.
        Activity reopened = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < ids.length; i++) {
            // Compares with the first activity's states after all the taps, so each key must have
            // kept its flipped value.
            assertEquals(keys[i], isOn(activity, ids[i]), isOn(reopened, ids[i]));
        }
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        checkToggles(SettingActivity.class,
                new int[]{R.id.iv_is_audio, R.id.iv_is_video, R.id.iv_is_mirror, R.id.iv_is_publish_2stream,
                        R.id.iv_is_receive_2stream, R.id.iv_is_debug},
                new String[]{"publish_audio", "publish_video", "local_mirror", "publish_dual_stream",
                        "receive_dual_stream", "is_debug"});
        // Logout below shows that MainActivity starts LoginActivity when Ulogin is empty, so a
        // saved login keeps it from doing so and the next started activity is the one the config
        // button opens.
        prefs().edit().putString("Ulogin", "13800000200").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_config).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so SettingActivity runs as MainActivity launched it, with
        // any extras.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.rl_fps).performClick();
        // Row 1 of the frame-rate list is the one asserted below to save 20.
        pick(1);
        setting.findViewById(R.id.rl_resolution).performClick();
        // Row 5 of the resolution list is the one asserted below to save 1280 by 720.
        pick(5);
        ((EditText) setting.findViewById(R.id.et_bitrate)).setText("900");
        setting.findViewById(R.id.btn_bit_rate).performClick();
        // Each default is 0, which none of the expected values is, so a missing key fails.
        assertEquals(20, prefs().getInt("fps", 0));
        assertEquals(1280, prefs().getInt("resolution_width", 0));
        assertEquals(720, prefs().getInt("resolution_height", 0));
        assertEquals(900, prefs().getInt("bit_rate", 0));
        ((EditText) setting.findViewById(R.id.et_bitrate)).setText("");
        // An empty field submitted through the same button must leave the saved 900 in place
        // rather than overwrite or clear bit_rate.
        setting.findViewById(R.id.btn_bit_rate).performClick();
        assertEquals(900, prefs().getInt("bit_rate", 0));

        // Reopened without an intent, the screen shows the saved fps, the resolution as
        // width*height, and the bitrate in its edit field.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("20", ((TextView) reopened.findViewById(R.id.tv_fps)).getText().toString());
        assertEquals("1280*720", ((TextView) reopened.findViewById(R.id.tv_resolution)).getText().toString());
        assertEquals("900", ((TextView) reopened.findViewById(R.id.et_bitrate)).getText().toString());
        // The debug icon opens SetDebugConfigActivity, whose toggles debugTogglesAreSaved checks.
        reopened.findViewById(R.id.iv_set_debug).performClick();
        assertEquals(SetDebugConfigActivity.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugTogglesAreSaved() {
        // Thirteen icons and thirteen keys, paired by index, so the two arrays must stay in the
        // same order.
        checkToggles(SetDebugConfigActivity.class,
                new int[]{R.id.iv_debug_video_resolution, R.id.iv_debug_ftp, R.id.iv_debug_uploss,
                        R.id.iv_debug_downloss, R.id.iv_debug_rtt, R.id.iv_debug_video_bitrate,
                        R.id.iv_debug_audio_bitrate, R.id.iv_debug_audio_sample_rate, R.id.iv_debug_stream_type,
                        R.id.iv_debug_delay, R.id.iv_debug_cpu, R.id.iv_debug_received_bytes,
                        R.id.iv_debug_sent_bytes},
                new String[]{"debug_videoResolution", "debug_fps", "debug_upLoss", "debug_downLoss", "debug_rtt",
                        "debug_videoBitrate", "debug_audioBitrate", "debug_audioSampleRate", "debug_streamType",
                        "debug_jitterBufferDelay", "debug_cpu", "debug_receivedBytes", "debug_sentBytes"});
    }

    @Test
    public void inCallSettingsAreSaved() {
        // The in-call screen uses the same keys as SettingActivity, without publish_dual_stream,
        // so a toggle on either screen changes the value the other shows.
        checkToggles(SetInRoomActivity.class,
                new int[]{R.id.iv_is_audio, R.id.iv_is_video, R.id.iv_is_mirror, R.id.iv_is_receive_2stream,
                        R.id.iv_is_debug},
                new String[]{"publish_audio", "publish_video", "local_mirror", "receive_dual_stream", "is_debug"});
        SetInRoomActivity room = Robolectric.buildActivity(SetInRoomActivity.class).setup().get();
        room.findViewById(R.id.iv_set_debug).performClick();
        assertEquals(SetDebugConfigActivity.class.getName(),
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheTokenAndClearsTheLogin() throws Exception {
        // The returned token is written back into preferences below, to log out a second time with
        // a token the server has already ended.
        String token = LoginTest.logIn(LoginTest.HOST, "13800000201");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Cleared so that the null check below sees only toasts from this logout.
        ShadowToast.reset();
        setting.findViewById(R.id.tv_logout).performClick();
        // Logout ends asynchronously; waitFor runs the main looper until the activity is
        // finishing.
        waitFor("logout", setting::isFinishing);
        // No toast at all is expected when the token is still valid.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Both keys must be set to empty strings, not removed: with a null default, a removed key
        // would fail this check.
        assertEquals("", prefs().getString("Ulogin", null));
        assertEquals("", prefs().getString("Utoken", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Ulogin empty, MainActivity goes straight to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the server has ended the token: logging out with it again shows its message, and clears all the same
        prefs().edit().putString("Ulogin", "13800000201").putString("Utoken", token).commit();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.tv_logout).performClick();
        waitFor("logout", again::isFinishing);
        // The second logout shows a message about the ended login, and still empties the login
        // below.
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("Ulogin", null));
    }

    @Test
    public void environmentSwitchPointsTheAppAtAnotherServer() throws Exception {
        // A saved login with any token keeps MainActivity on screen, and the switch below must
        // then empty it.
        prefs().edit().putString("Ulogin", "13800000202").putString("Utoken", "t").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tv_calling_mode).performLongClick());
        // Row 1 of the environment dialog selects beta; the toast, finalUrl and appMode all record
        // the switch.
        pick(1);
        assertEquals("已经切换成 beta 环境", ShadowToast.getTextOfLatestToast());
        assertEquals("https://demo-beta.example", prefs().getString("finalUrl", ""));
        assertEquals("beta", prefs().getString("appMode", ""));
        assertEquals("", prefs().getString("Ulogin", null));
        assertEquals("", prefs().getString("Utoken", null));

        LoginTest.logIn("demo-beta.example", "13800000202");
        // No code is recorded at the default host for this number, so the login after the switch
        // went only to the beta host.
        assertNull(LoginServer.sentCode(LoginTest.HOST, "13800000202"));

        main.findViewById(R.id.tv_calling_mode).performLongClick();
        pick(2);
        assertEquals("https://demo.example", prefs().getString("finalUrl", ""));
    }
}
