/*
 * Robolectric tests of the join and start screens. Before each test a stored "Ulogin" value makes
 * the app treat the user as logged in. The open helper builds the main screen, clicks one of its
 * buttons and returns the intent it fired. Each test builds the target screen from that intent,
 * fills its fields, and checks the button's enabled state, the validation toasts and the extras of
 * the intent that opens the call screen.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.jaltavia.brtc_android_demo.test.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The join and start screens, opened from the main screen as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CallEntryTest {

    @Before
    public void logIn() {
        // commit() writes synchronously, so the value is stored before the main screen is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("brtc_config", Context.MODE_PRIVATE)
                .edit().putString("Ulogin", "13800000000").commit();
    }

    private Intent open(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so a later call returns
        // only newer starts.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void joinChecksFieldsAndOpensTheCall() {
        Intent intent = open(R.id.iv_join);
        assertEquals(JoinCallActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the returned intent passes on any extras the main screen added.
        JoinCallActivity join = Robolectric.buildActivity(JoinCallActivity.class, intent).setup().get();
        EditText room = join.findViewById(R.id.et_roomid);
        EditText user = join.findViewById(R.id.et_userid);
        View button = join.findViewById(R.id.btn_join_call);
        View clearUser = join.findViewById(R.id.iv_delete_userid);
        assertEquals(View.VISIBLE, join.findViewById(R.id.appIdRl).getVisibility());
        // With both fields empty the button is disabled, and the clear icon is INVISIBLE rather
        // than GONE.
        assertFalse(button.isEnabled());
        assertEquals(View.INVISIBLE, clearUser.getVisibility());

        room.setText("12");
        user.setText("0");
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, clearUser.getVisibility());
        // Room "12" has only two digits, so the room toast appears before the user id is looked
        // at.
        button.performClick();
        assertEquals("房间号至少大于3位数", ShadowToast.getTextOfLatestToast());
        room.setText("123");
        // With room "123" accepted, user "0" fails the user id check.
        button.performClick();
        assertEquals("用户ID必须大于1", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next assertion can only pass if this click shows the user
        // id toast again.
        ShadowToast.reset();
        // This 11-digit id, larger than Integer.MAX_VALUE, gets the same user id toast.
        user.setText("99999999999");
        button.performClick();
        assertEquals("用户ID必须大于1", ShadowToast.getTextOfLatestToast());
        // None of the rejected clicks started the call screen.
        assertNull(shadowOf(join).getNextStartedActivity());

        // Clearing the user field empties it, and the empty field disables the button again.
        clearUser.performClick();
        assertEquals("", user.getText().toString());
        assertFalse(button.isEnabled());
        user.setText("7");
        ((EditText) join.findViewById(R.id.appIdEt)).setText("brtc-app");
        button.performClick();
        Intent call = shadowOf(join).getNextStartedActivity();
        assertEquals(CallingNvMActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("123", call.getStringExtra("roomId"));
        // The username extra is the int 7, parsed from the field's text.
        assertEquals(7, call.getIntExtra("username", 0));
        // The default true means the assertion fails unless the join screen actually puts false
        // into is_create.
        assertFalse(call.getBooleanExtra("is_create", true));
        assertEquals("brtc-app", call.getStringExtra("appID"));
    }

    @Test
    public void startTakesTheTestOptions() {
        Intent intent = open(R.id.iv_start);
        assertEquals(StartCallActivity.class.getName(), intent.getComponent().getClassName());
        StartCallActivity start = Robolectric.buildActivity(StartCallActivity.class, intent).setup().get();
        EditText user = start.findViewById(R.id.et_userid);
        View button = start.findViewById(R.id.btn_start_call);
        // The test options row is visible on the start screen.
        assertEquals(View.VISIBLE, start.findViewById(R.id.ll_test_mode).getVisibility());
        EditText room = start.findViewById(R.id.et_roomid);
        room.setText("45");
        // "007" with its leading zeros enables the button; after the click the field reads "7".
        user.setText("007");
        assertTrue(button.isEnabled());
        // Room "45" has only two digits, so the room toast appears first.
        button.performClick();
        assertEquals("房间号至少大于3位数", ShadowToast.getTextOfLatestToast());
        room.setText("456");
        user.setText("99999999999");
        button.performClick();
        assertEquals("用户ID必须大于1", ShadowToast.getTextOfLatestToast());
        user.setText("007");
        // The token checkbox and two radio buttons are clicked before the call starts; the test
        // flags asserted below carry the result.
        start.findViewById(R.id.cb_token).performClick();
        start.findViewById(R.id.rb_tencent).performClick();
        start.findViewById(R.id.rb_smooth).performClick();
        button.performClick();

        assertEquals("7", user.getText().toString());
        Intent call = shadowOf(start).getNextStartedActivity();
        assertEquals(CallingNvMActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("456", call.getStringExtra("roomId"));
        assertEquals(7, call.getIntExtra("username", 0));
        assertTrue(call.getBooleanExtra("is_create", false));
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertFalse(call.getBooleanExtra("testSdkMode", true));
        assertTrue(call.getBooleanExtra("testTokenMode", false));
        assertTrue(call.getBooleanExtra("testVideo", false));
    }
}
