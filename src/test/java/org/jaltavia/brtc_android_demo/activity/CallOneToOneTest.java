/*
 * Robolectric tests of the one-to-one call screen for username 5, uid 50, against members that
 * CallRoom joins on their own adapters. The local user starts in the big canvas; the first remote
 * user takes it over and moves the local user to the small slot, and a second remote user takes
 * the big canvas again and pushes the previous one to the screen slot. Each test starts the screen
 * with start or call and then waits with waitFor for the canvases, icons, peer events or toasts to
 * follow.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.jaltavia.brtc_android_demo.test.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The one-to-one call screen, user 5 (uid 50), with other members of the room on their own engines. */
@RunWith(RobolectricTestRunner.class)
public class CallOneToOneTest {
    @Rule
    public final CallRoom room = new CallRoom();
    private final Context context = room.context;

    /**
     * Takes the room id as a parameter so refusedTokenEndsTheCall can pass an empty one.
     */
    private CallingActivity start(String roomId) {
        Intent intent = new Intent(context, CallingActivity.class).putExtra("roomId", roomId).putExtra("username", 5);
        return Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
    }

    private CallingActivity call() {
        CallingActivity call = start(room.id);
        // This screen has no loading cover, so joining is judged by localUid becoming 50.
        waitFor("joined", () -> call.localUid == 50);
        return call;
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void remoteUsersTakeTheCanvases() {
        CallingActivity call = call();
        // With no remote user yet, the local user fills the big canvas under the username "5".
        assertEquals(50, call.bigUid);
        assertEquals("5", call.bigUsernameText.getText().toString());
        assertTrue(call.localVideoStarted);
        assertSame(call.currentBigCanvas.getView(), call.bigVideoLayout.getChildAt(0));

        room.peer(80).publish();
        // The audio state is reported after the user appears, so the wait also requires
        // bigAudioEnabled.
        waitFor("first remote user", () -> call.bigUid == 80 && call.bigAudioEnabled);
        assertEquals(View.VISIBLE, call.smallCanvasLayout.getVisibility());
        assertEquals("8", call.bigUsernameText.getText().toString());
        assertEquals(R.mipmap.ic_mic_normal, icon(call.bigAudioIcon));
        // The local user has moved to the small slot.
        assertEquals(50, call.smallVideoSlot.getUid());
        assertEquals("5", call.smallVideoSlot.uidText.getText().toString());

        room.peer(81).publish();
        // The second remote user takes the big canvas, and uid 80 moves to the screen slot with
        // its audio state kept.
        waitFor("screen user", () -> call.bigUid == 81);
        assertEquals(View.VISIBLE, call.screenCanvasLayout.getVisibility());
        assertEquals(80, call.screenVideoSlot.getUid());
        assertTrue(call.screenVideoSlot.audioEnabled);

        // Tapping the small canvas swaps it with the big one: uid 50 returns to big, 81 moves to
        // small, and its canvas view is attached to the small slot's layout.
        call.smallCanvasLayout.performClick();
        assertEquals(50, call.bigUid);
        assertEquals(81, call.smallVideoSlot.getUid());
        assertSame(call.smallVideoSlot.getCanvas().getView(), call.smallVideoSlot.videoLayout.getChildAt(0));
    }

    @Test
    public void buttonsMuteRouteAndOpenSettings() {
        CallingActivity call = call();
        // publish() returns the same Peer, so the recorder sees the local states from the start.
        CallRoom.Peer peer = room.peer(80).publish();
        peer.waitEvent("audio 50 true");
        peer.waitEvent("video 50 true");
        waitFor("remote user in the big canvas", () -> call.bigUid == 80);

        call.findViewById(R.id.ly_publish_video).performClick();
        assertEquals(context.getString(R.string.calling_camera_un_mute), call.publishVideoText.getText().toString());
        // The local user sits in the small slot once the remote user has the big canvas, so muting
        // shows there.
        assertFalse(call.smallVideoSlot.videoEnabled);
        peer.waitEvent("video 50 false");
        // Clears the earlier "video 50 true" so the next wait only passes on the unmute.
        peer.events.clear();
        call.findViewById(R.id.ly_publish_video).performClick();
        assertTrue(call.smallVideoSlot.videoEnabled);
        peer.waitEvent("video 50 true");
        call.findViewById(R.id.ly_publish_audio).performClick();
        assertEquals(R.mipmap.ic_mic_close, icon(call.publishAudioIcon));
        assertFalse(call.smallVideoSlot.audioEnabled);
        peer.waitEvent("audio 50 false");

        call.findViewById(R.id.iv_loudspeaker).performClick();
        // This screen shows its own closed-loudspeaker icon after one tap.
        assertEquals(R.mipmap.ic_loudspeaker_close, icon(call.loudspeakerIcon));
        call.findViewById(R.id.iv_switch_camera).performClick();
        call.findViewById(R.id.ly_set_in_room).performClick();
        assertEquals(SetInRoomActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hangUpAndBackLeaveTheRoom() {
        CallingActivity call = call();
        CallRoom.Peer peer = room.peer(80);
        peer.waitEvent("video 50 true");
        // The shared check for cancel then confirm, ending with the peer seeing uid 50 leave.
        CallRoom.hangUp(call, () -> call.exitDialog, peer, 50);

        // Clears the recorded events so the wait below only passes when the second screen's video
        // arrives.
        peer.events.clear();
        CallingActivity again = call();
        peer.waitEvent("video 50 true");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        peer.waitEvent("userLeave 50");
    }

    @Test
    public void refusedTokenEndsTheCall() {
        CallingActivity call = start("");
        waitFor("refusal", call::isFinishing);
        // The refusal shows a toast and finishes the screen without a join.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }
}
