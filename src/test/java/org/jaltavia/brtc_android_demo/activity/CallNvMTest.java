/*
 * Robolectric tests that drive the multi-user call screen with a logged-in account, while CallRoom
 * supplies a fresh room and other members who join on their own adapters. Each test starts the
 * screen through startCall or call, acts through clicks, the screen's eventHandler, the engine's
 * clientObserver or the peers, and then polls with waitFor until tiles, pager pages, dot icons or
 * toasts follow. The engine is shared through BRTC.sharedInstance(), so a test that opens a second
 * screen first waits in left until the previous screen's engine is gone. The controller field is
 * shared so that a test can replay lifecycle steps on the same activity.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.VloudUser;
import org.jaltavia.brtc_android_demo.test.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import app.call.ui.fragments.VideoFragment;
import app.http.VideoItemView;
import app.rtc.BRTCAdapter;
import app.rtc.bridge.BrtcEngine;
import app.rtc.bridge.BrtcEngineTest;

/** The multi-user call screen, user 7 (uid 70), with other members of the room on their own engines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrtcEngineTest.JpegYuvImage.class)
public class CallNvMTest {
    /**
     * The rule wraps each test: before it the servers start and a room id is chosen, and after it
     * the shared engine is destroyed and every peer is released.
     */
    @Rule
    public final CallRoom room = new CallRoom();
    /**
     * Works only because room is declared above: fields initialise in order, so the rule and its
     * application context already exist here.
     */
    private final Context context = room.context;
    /**
     * Set by each startCall; statisticsAndVoiceLevelsOnTheTiles uses it to pause and resume the
     * same activity.
     */
    private ActivityController<CallingNvMActivity> controller;

    @Before
    public void logIn() throws Exception {
        // Stores Ulogin and Utoken in the brtc_config preferences that the screen reads when it
        // joins; refusedTokenEndsTheCall overwrites Utoken after this runs.
        room.logIn();
    }

    private CallingNvMActivity startCall(boolean brtcEngine) {
        // Username 7 gives the local uid 70 used throughout; testSdkMode false selects the other
        // engine, which only secondEngineJoinsTheSameWay uses.
        Intent intent = new Intent(context, CallingNvMActivity.class).putExtra("roomId", room.id).putExtra("username", 7)
                .putExtra("testSdkMode", brtcEngine);
        // setup() runs create, start and resume, so the screen has begun joining when this
        // returns.
        controller = Robolectric.buildActivity(CallingNvMActivity.class, intent).setup();
        return controller.get();
    }

    private CallingNvMActivity call() {
        return call(true);
    }

    private CallingNvMActivity call(boolean brtcEngine) {
        CallingNvMActivity call = startCall(brtcEngine);
        // Joining is judged by the loading cover going GONE; the progress check then confirms the
        // bar ran to its end rather than the cover being hidden early.
        waitFor("joined", () -> call.loadingContainer.getVisibility() == View.GONE);
        assertEquals(100, call.loadingSeekBar.getProgress());
        return call;
    }

    /** Waits until the screen's engine is gone, so that the next call gets its own. */
    private static void left(CallingNvMActivity call) {
        // isFinishing only shows that finish() was called; the engine is released later, which is
        // why the wait follows.
        assertTrue(call.isFinishing());
        // Compares identities: while the shared instance is still this screen's engine, a new
        // screen would reuse it instead of building its own.
        waitFor("engine released", () -> BRTC.sharedInstance() != call.rtcEngine);
    }

    private static BrtcEngine engine(CallingNvMActivity call) {
        // Reads the private brtcAdapter field by reflection to reach the underlying BrtcEngine,
        // whose clientObserver lets a test inject server events directly.
        return (BrtcEngine) ((BRTCAdapter) ReflectionHelpers.getField(call.rtcEngine, "brtcAdapter")).engine;
    }

    private static int icon(ImageView view) {
        // Returns the resource id the drawable was created from, so icons compare against R.mipmap
        // ids; the drawable must not be null, which the voice-level wait checks first.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tilesComeAndGoWithTheUsers() {
        // commit() writes synchronously, so the mirror setting is stored before the screen reads
        // it at start.
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putBoolean("local_mirror", true).commit();
        CallingNvMActivity call = call();
        VideoItemView local = call.videoItems.get(70);
        assertSame(call.localCanvas.getView(), local.videoLayout.getChildAt(0));
        assertEquals(Constant.BRTCVideoMirrorMode.BRTCVideoMirrorModeEnabled, call.localCanvas.getMirror());
        VideoFragment first = call.videoFragments.get(0);
        // The local tile is the first one placed, in slot1 of page one.
        assertSame(local.getView(), first.slot1.getChildAt(0));

        // Peers 80, 90, 100 and 110 join and publish; with the local tile that makes five.
        for (int uid = 80; uid <= 110; uid += 10) {
            room.peer(uid).publish();
        }
        // A tile appears when its user joins, before video arrives, so the wait also requires
        // videoEnabled on every tile.
        waitFor("five tiles with video", () -> call.videoItems.size() == 5
                && call.videoItems.values().stream().allMatch(item -> item.videoEnabled));
        // Pages hold four tiles: five tiles give four on page one and one on page two, so the
        // pager has two pages and the second dot shows.
        assertEquals(4, first.items.size());
        assertEquals(2, call.pagerAdapter.getCount());
        assertEquals(View.VISIBLE, call.pointViews[1].getVisibility());
        VideoFragment second = call.videoFragments.get(1);
        // The pager creates the second fragment's view on its own schedule, so its items are
        // checked only once viewCreated is set.
        waitFor("second page", () -> second.viewCreated);
        assertEquals(1, second.items.size());
        // Which uid lands last depends on the order the joins arrived, so it is read from the page
        // rather than assumed.
        int last = second.items.get(0).getUid();
        call.videoPager.setCurrentItem(1);
        // Page changes post their callbacks; idling the main looper runs them before the dot icons
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_point_blue, icon(call.pointViews[1]));
        assertEquals(R.mipmap.ic_point_white, icon(call.pointViews[0]));
        call.videoPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_point_blue, icon(call.pointViews[0]));

        // Peers were added in the order 80, 90, 100, 110, so (uid - 80) / 10 finds the Peer; for
        // last = 110 that is index 3.
        room.peers.get((last - 80) / 10).leave();
        waitFor("tile of " + last + " gone", () -> !call.videoItems.containsKey(last));
        // Once page two's only tile leaves, the pager drops to one page and the second dot hides,
        // while page one keeps its four.
        assertEquals(1, call.pagerAdapter.getCount());
        assertEquals(View.GONE, call.pointViews[1].getVisibility());
        assertEquals(4, first.items.size());

        // the second page comes back with the next member's tile
        room.peer(120).publish();
        // Peer 120's tile is the fifth again, so page two comes back.
        waitFor("tile of 120", () -> call.videoItems.containsKey(120));
        assertEquals(2, call.pagerAdapter.getCount());
        call.videoPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment object, second, now shows the new tile in slot1.
        assertSame(call.videoItems.get(120).getView(), second.slot1.getChildAt(0));
    }

    @Test
    public void tilesKeepTheirPagesWhenOthersLeave() {
        CallingNvMActivity call = call();
        // Drives the handler directly with no real peers, so tiles come from the callbacks alone.
        Constant.BRTCUserOfflineReason quit = Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit;
        // The local tile plus uids 1 to 8 make nine: page one holds 70, 1, 2 and 3, page two holds
        // 4 to 7 and page three holds 8.
        for (int uid = 1; uid <= 8; uid++) {
            call.eventHandler.onUserJoined(room.id, uid);
        }
        // Runs the UI work queued by the joins before the leaves start.
        shadowOf(Looper.getMainLooper()).idle();
        // page two (4 to 7) empties while page three (8) stays, then page three empties
        for (int uid = 4; uid <= 8; uid++) {
            call.eventHandler.onUserLeave(room.id, uid, quit);
        }
        assertEquals(1, call.pagerAdapter.getCount());
        // five tiles, one of page one leaves: the next user's tile still goes to page two
        call.eventHandler.onUserJoined(room.id, 20);
        call.eventHandler.onUserLeave(room.id, 1, quit);
        call.eventHandler.onUserJoined(room.id, 21);
        assertTrue(call.videoFragments.get(1).items.contains(call.videoItems.get(21)));
    }

    @Test
    public void secondEngineJoinsTheSameWay() {
        // Passing false selects the other engine; the local view must still sit in the uid-70
        // tile.
        CallingNvMActivity call = call(false);
        // The appId shows which engine path was taken.
        assertEquals("trtc-app", call.appId);
        assertSame(call.localCanvas.getView(), call.videoItems.get(70).videoLayout.getChildAt(0));
    }

    @Test
    public void buttonsMuteRouteAndOpenSettings() {
        CallingNvMActivity call = call();
        // The Peer constructor returns once it has joined; its recorder then logs the local user's
        // audio and video states as strings.
        CallRoom.Peer peer = room.peer(80);
        peer.waitEvent("audio 70 true");
        peer.waitEvent("video 70 true");

        // The first click mutes the camera: the icon closes, the tile shows its no-video cover and
        // the peer sees video false.
        call.findViewById(R.id.ly_publish_video).performClick();
        assertEquals(R.mipmap.ic_camera_close, icon(call.publishVideoIcon));
        assertEquals(View.VISIBLE, call.videoItems.get(70).noVideoLayout.getVisibility());
        peer.waitEvent("video 70 false");
        // Clearing is needed because the "video 70 true" from before the mute is still recorded
        // and would satisfy the next wait at once.
        peer.events.clear();
        call.findViewById(R.id.ly_publish_video).performClick();
        // After unmuting, the label is back to the mute action.
        assertEquals(context.getString(R.string.calling_camera_mute), call.publishVideoText.getText().toString());
        peer.waitEvent("video 70 true");
        call.findViewById(R.id.ly_publish_audio).performClick();
        assertEquals(R.mipmap.ic_mic_close, icon(call.publishAudioIcon));
        assertEquals(context.getString(R.string.calling_audio_un_mute), call.publishAudioText.getText().toString());
        peer.waitEvent("audio 70 false");
        peer.events.clear();
        call.findViewById(R.id.ly_publish_audio).performClick();
        assertEquals(R.mipmap.ic_mic_normal, icon(call.publishAudioIcon));
        peer.waitEvent("audio 70 true");

        // The loudspeaker toggles between two icons; the second state is only checked to differ
        // from the earpiece icon.
        call.findViewById(R.id.iv_loudspeaker).performClick();
        assertEquals(R.mipmap.ic_ear_normal, icon(call.loudspeakerIcon));
        call.findViewById(R.id.iv_loudspeaker).performClick();
        assertTrue(icon(call.loudspeakerIcon) != R.mipmap.ic_ear_normal);
        // Switching the camera has no visible result here; the click only has to complete without
        // an exception.
        call.findViewById(R.id.iv_switch_camera).performClick();

        call.findViewById(R.id.ly_set_in_room).performClick();
        // Opening settings goes through startActivity, which the shadow records as the next
        // started activity.
        assertEquals(SetInRoomActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsAndVoiceLevelsOnTheTiles() {
        // is_debug turns on the statistics overlay, and the two debug_ flags pick its lines: sent
        // bytes shown, received bytes hidden.
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putBoolean("is_debug", true)
                .putBoolean("debug_sentBytes", true).putBoolean("debug_receivedBytes", false).commit();
        CallingNvMActivity call = call();
        room.peer(80).publish();
        waitFor("remote tile", () -> call.videoItems.containsKey(80));
        TextView local = call.videoItems.get(70).debugText;
        TextView remote = call.videoItems.get(80).debugText;
        // The local overlay carries send statistics and the remote one a loss figure; both arrive
        // from the engine over time.
        waitFor("statistics", () -> local.getText().toString().contains("sendBytes")
                && remote.getText().toString().contains("finalLoss"));
        assertEquals(View.VISIBLE, local.getVisibility());
        assertFalse(local.getText().toString().contains("receiveBytes"));
        ImageView voice = call.videoItems.get(80).audioIcon;
        // The remote audio icon leaves the plain mic icon once a voice level is reported, and must
        // not show the muted icon either.
        waitFor("voice level of 80", () -> voice.getDrawable() != null && icon(voice) != R.mipmap.ic_mic_normal);
        assertTrue(icon(voice) != R.mipmap.ic_mic_close);

        // With debug off, a pause and resume makes the screen reread the settings; the overlay
        // becomes INVISIBLE rather than GONE.
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putBoolean("is_debug", false).commit();
        controller.pause().resume();
        waitFor("statistics hidden", () -> local.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void apiTestPanel() {
        CallingNvMActivity call = call();
        room.peer(80).publish();
        // The snapshot below needs the remote user's video to be live.
        waitFor("remote video", () -> call.videoItems.containsKey(80) && call.videoItems.get(80).videoEnabled);
        // Tapping the room id toggles the API test panel; the second tap below hides it again.
        call.roomIdText.performClick();
        assertEquals(View.VISIBLE, call.apiTestLayout.getVisibility());

        ((EditText) call.findViewById(R.id.screen_shot_name)).setText("8");
        call.findViewById(R.id.btn_screen_shot).performClick();
        waitFor("snapshot", () -> call.screenShowIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) call.screenShowIcon.getDrawable()).getBitmap() != null);
        // A width of 320 matches the 320x180 video config that Peer.publish sets.
        assertEquals(320, ((BitmapDrawable) call.screenShowIcon.getDrawable()).getBitmap().getWidth());
        ((SeekBar) call.findViewById(R.id.set_speaker_volume)).setProgress(40);
        ((SeekBar) call.findViewById(R.id.set_mic_volume)).setProgress(30);
        // Setting progress fires the seek bars' listeners, which write the value into the labels.
        assertEquals("40", call.speakerVolumeText.getText().toString());
        assertEquals("30", call.micVolumeText.getText().toString());
        call.smoothSwitch.setChecked(true);
        call.flashlightSwitch.setChecked(true);

        call.roomIdText.performClick();
        assertEquals(View.GONE, call.apiTestLayout.getVisibility());
        // Closing the panel resyncs the label and bar with the engine's volumes, so they are
        // compared with the engine getters rather than with 40 and 30.
        assertEquals(String.valueOf(call.rtcEngine.getAudioPlayoutVolume()), call.speakerVolumeText.getText().toString());
        assertEquals(call.rtcEngine.getAudioCaptureVolume(), call.micVolumeSeekBar.getProgress());
    }

    @Test
    public void hangUpAndBackLeaveTheRoom() {
        CallingNvMActivity call = call();
        CallRoom.Peer peer = room.peer(80);
        peer.waitEvent("video 70 true");
        // Checks that cancel keeps the call and confirm ends it, and that the peer sees uid 70
        // leave.
        CallRoom.hangUp(call, () -> call.exitDialog, peer, 70);
        // Waiting for the engine's release lets the next call() build its own.
        left(call);

        // Clears the earlier "video 70 true" so the next wait only passes on the rejoin.
        peer.events.clear();
        CallingNvMActivity again = call();
        peer.waitEvent("video 70 true");
        // Back leaves without the confirm dialog: the screen is finishing at once and the peer
        // sees the leave.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        peer.waitEvent("userLeave 70");
    }

    @Test
    public void roomEventsShowTheirMessage() {
        // the media server evicts the user, then closes the room: the engine leaves, the screen after it
        CallingNvMActivity call = call();
        // a connection that drops and comes back keeps the call
        call.eventHandler.onConnectionChangedToState(3);
        call.eventHandler.onConnectionChangedToState(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(call.isFinishing());
        // Builds a user object for uid "70" with no streams through its constructor by reflection
        // and passes it to the observer as the server would.
        engine(call).clientObserver.onEvicted(room.id, ReflectionHelpers.callConstructor(VloudUser.class,
                ClassParameter.from(String.class, "70"), ClassParameter.from(VloudStream[].class, null)));
        waitFor("eviction message", () -> "您已被踢出房间".equals(ShadowToast.getTextOfLatestToast()));
        left(call);

        CallingNvMActivity closed = call();
        engine(closed).clientObserver.onRoomClosed(room.id);
        waitFor("room closed message", () -> "房间已解散".equals(ShadowToast.getTextOfLatestToast()));
        left(closed);

        CallingNvMActivity full = call();
        // i from 1 to 11 gives uids 1010 to 1110; each Peer waits for its own join, and with the
        // local tile that makes twelve.
        for (int i = 1; i < 12; i++) {
            room.peer(1000 + i * 10);
        }
        waitFor("twelve tiles", () -> full.videoItems.size() == 12);
        // A thirteenth member joins on its own engine, but the screen shows its full-room toast
        // and keeps twelve tiles.
        room.peer(2000);
        waitFor("full room", () -> "房间人数已达上限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, full.videoItems.size());
        // Twelve tiles at four per page make three pages, so the third dot is visible.
        assertEquals(3, full.pagerAdapter.getCount());
        assertEquals(View.VISIBLE, full.pointViews[2].getVisibility());
    }

    @Test
    public void refusedTokenEndsTheCall() {
        // Replaces the token stored by logIn, before the screen reads it.
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Utoken", "expired").commit();
        // startCall is used because call() would wait for a join that never comes.
        CallingNvMActivity call = startCall(true);
        waitFor("refusal", call::isFinishing);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopShareBarStopsTheShare() {
        CallingNvMActivity call = call();
        // Shares the screen at 1280x720 and 15 frames per second with the given bitrate value.
        call.rtcEngine.startScreenCapture(new BRTCSendVideoConfig(1280, 720, 15, 1200,
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO), new BRTCScreenShareConfig());
        // A one-element array lets the wait lambda hand the found intent back out.
        Intent[] opened = new Intent[1];
        // The capture activity is started from the application, so it is found on the
        // application's shadow.
        waitFor("capture screen", () -> (opened[0] = shadowOf(call.getApplication()).getNextStartedActivity()) != null);
        // Builds the capture activity from that intent; it asks for the screen-capture permission
        // with startActivityForResult.
        ShadowActivity capture = shadowOf(Robolectric.buildActivity(BRTCScreenCapture.BRTCScreenCaptureActivity.class, opened[0]).setup().get());
        waitFor("permission request", () -> capture.peekNextStartedActivityForResult() != null);
        // Answers the permission request with RESULT_OK and an empty data intent.
        capture.receiveResult(capture.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor("share bar", () -> call.sharingScreenLayout.getVisibility() == View.VISIBLE);
        // While sharing, the camera button is not clickable; stopping restores it with the normal
        // camera icon.
        assertFalse(call.publishVideoLayout.isClickable());
        call.findViewById(R.id.tv_stop_share).performClick();
        waitFor("share stopped", () -> call.sharingScreenLayout.getVisibility() == View.GONE);
        assertTrue(call.publishVideoLayout.isClickable());
        assertEquals(R.mipmap.ic_camera_normal, icon(call.publishVideoIcon));
    }
}
