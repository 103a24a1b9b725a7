/*
 * Tests the BRTC facade running on the TRTC engine against a second member, a raw TRTCCloud peer
 * that enters the same room by its string group id. Each test starts the token server, joins BRTC
 * as UID in a fresh room name, and waits for the joined event before its body runs. Teardown exits
 * the peer, if one was entered, and destroys BRTC. BRTC events land in events through an
 * EventRecorder, and the peer's listener writes enter, video and audio lines into peerEvents.
 * Tests wait on exact strings in those lists to follow each step on both sides.
 */
package app.trtc;

import static org.jaltavia.sdk.Waiting.pause;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.EventRecorder;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import servers.RtcTokenServer;
import servers.UserSigs;

/**
 * BRTC through the TRTC engine (a token of type m 1), with a second member entering the stand-in
 * TRTC room beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class TxEngineTest {
    /**
     * UID is the number BRTC joins under. PEER is the TRTC peer's user id, sent as its decimal
     * string, so BRTC events name it as 7102.
     */
    private static final int UID = 7101, PEER = 7102;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized lists, so the event recorder and the peer's listener can add while the test
     * thread reads, clears or searches them. events holds BRTC's lines and peerEvents the peer's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> peerEvents = Collections.synchronizedList(new ArrayList<>());
    private BRTC brtc;
    private TRTCCloud peer;
    private String room;

    @Before
    public void join() throws Exception {
        RtcTokenServer.start();
        // % binds tighter than +, so the name is "tx" followed by the clock's nanoseconds modulo
        // 100000, a different room for nearly every run.
        room = "tx" + System.nanoTime() % 100000;
        brtc = BRTC.sharedInstance();
        brtc.setEventHandler(new EventRecorder(events));
        // The signature is issued for UID in this room under the same TRTC app id that joinRoom
        // uses, so token and join match.
        String sig = UserSigs.issue(UID, room, RtcTokenServer.TRTC_APP_ID, 600);
        brtc.joinRoom(new BRTCConfig(RtcTokenServer.TRTC_APP_ID, room, new BRTCUser(UID), sig, context));
        // setUp blocks until BRTC reports the join, so every test body starts inside the room.
        waitFor(events, "joined " + room + " " + UID);
    }

    @After
    public void leave() {
        // peer is set only by enterPeer, so tests that never enter one skip this.
        if (peer != null)
            peer.exitRoom();
        BRTC.destroy();
    }

    /** The second member, entering the same room; an anchor publishes what it starts. */
    private void enterPeer(int role) {
        // Each call builds a fresh TRTCCloud on the application context and keeps it in peer for
        // teardown. Its listener only records what it hears.
        peer = new TRTCCloud(context);
        peer.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserEnterRoom(String userId) {
                peerEvents.add("enter " + userId);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // Lines such as "video 7101 true" are what the tests look for in peerEvents when
                // BRTC publishes or stops its video.
                peerEvents.add("video " + userId + " " + available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                peerEvents.add("audio " + userId + " " + available);
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = RtcTokenServer.TRTC_SDK_APP_ID;
        params.userId = String.valueOf(PEER);
        params.userSig = "peer-sig";
        // The role comes from the caller. The first test passes 20 and has the peer publish audio
        // and a preview; the others pass 21 and only watch what BRTC sends.
        params.role = role;
        // The numeric room id stays at -1 and the room goes by name instead. strGroupId is built
        // as room@appId, which puts the peer in the room BRTC joined, as the userJoined and enter
        // events in the tests show.
        params.roomId = -1;
        params.businessInfo = "{\"strGroupId\":\"" + room + "@" + RtcTokenServer.TRTC_APP_ID + "\"}";
        peer.enterRoom(params, 1);
    }

    /**
     * True only when the canvas view holds exactly one child, a TXCloudVideoView with an
     * opaque-enough ColorDrawable background. The cast requires getView to return a ViewGroup.
     */
    private static boolean shows(BRTCCanvas canvas) {
        ViewGroup container = (ViewGroup) canvas.getView();
        if (container.getChildCount() != 1 || !(container.getChildAt(0) instanceof TXCloudVideoView))
            return false;
        Object background = container.getChildAt(0).getBackground();
        // A transparent or non-color background counts as not showing.
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() != Color.TRANSPARENT;
    }

    @Test
    public void secondMemberIsSeenRenderedAndLeaves() {
        enterPeer(20);
        peer.startLocalAudio();
        peer.startLocalPreview(true, new TXCloudVideoView(context));
        // These three waits confirm, from BRTC's side, the peer's join and that its audio and
        // video are both available before any view is bound.
        waitFor(events, "userJoined " + room + " " + PEER);
        waitFor(events, "video " + PEER + " true");
        waitFor(events, "audio " + PEER + " true");

        BRTCCanvas canvas = brtc.createCanvas(context);
        brtc.muteRemoteVideoStream(PEER, false);
        // The view is bound only after the peer's video is unmuted for BRTC. The 640x360 frame
        // event then shows decoding reached the canvas.
        brtc.startRemoteView(PEER, canvas);
        waitFor(events, "frame " + PEER + " 640x360");
        waitFor("remote view painted", () -> shows(canvas));
        Bitmap[] shot = new Bitmap[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals. The wait polls it until the bitmap arrives, and its width must
        // match the 640 of the frame event.
        brtc.snapShotVideo(PEER, (userId, bitmap) -> shot[0] = bitmap);
        waitFor("snapshot", () -> shot[0] != null);
        assertEquals(640, shot[0].getWidth());

        // Unmuted remote audio is heard; the encoder mirror leaves it on, muting all remote audio stops it.
        brtc.muteRemoteAudioStream(PEER, false);
        brtc.setVideoEncoderMirror(true);
        brtc.enableAudioVolumeEvaluation(300);
        // With evaluation every 300 ms, the peer's volume reaches 100 while its audio is unmuted
        // and the encoder mirror is on.
        waitFor(events, "volume " + PEER + " 100");
        brtc.muteAllRemoteAudioStreams(true);
        // The first second lets volume events already in flight arrive. Clearing after it leaves
        // only events from the second second, which must hold none for the peer.
        pause(1000);
        events.clear();
        pause(1000);
        assertFalse(events.contains("volume " + PEER + " 100"));

        // stopRemoteView reaches the engine's stop of the remote view, not its capture volume.
        brtc.stopRemoteView(PEER);
        waitFor("remote view cleared", () -> !shows(canvas));
        // No call in this test sets the capture volume, and it still reads 100 after the view is
        // stopped.
        assertEquals(100, brtc.getAudioCaptureVolume());

        peer.exitRoom();
        // The peer's exit shows up as userLeave before BRTC leaves; the left event then carries
        // the quit reason.
        waitFor(events, "userLeave " + PEER);
        brtc.leaveRoom();
        waitFor(events, "left " + Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
        // a mute after the leave does nothing: the engine's thread lives on to its release
        brtc.muteLocalVideoStream(true);
    }

    @Test
    public void localPreviewPublishesAndReports() {
        // The peer only watches, so its listener records what BRTC publishes: enter, then audio
        // and video availability for UID.
        enterPeer(21);
        BRTCCanvas canvas = brtc.createCanvas(context);
        brtc.startLocalPreview(canvas);
        brtc.enableLocalAudio(true);
        brtc.muteLocalAudioStream(false);
        brtc.muteLocalVideoStream(false);
        waitFor("local view painted", () -> shows(canvas));
        // enter and audio are asserted without a wait, once the video line has arrived.
        waitFor(peerEvents, "video " + UID + " true");
        assertTrue(peerEvents.contains("enter " + UID));
        assertTrue(peerEvents.contains("audio " + UID + " true"));

        // switchCamera turns the camera round and leaves the preview on; the back camera has a torch.
        assertFalse(brtc.isCameraTorchSupported());
        brtc.switchCamera();
        waitFor("back camera", () -> brtc.isCameraTorchSupported());
        assertTrue(shows(canvas));

        brtc.setAudioCaptureVolume(60);
        brtc.setAudioPlayoutVolume(30);
        brtc.enableAudioVolumeEvaluation(300);
        // The volume event reports the capture volume of 60, not the playout volume of 30.
        waitFor(events, "volume " + UID + " 60");
        assertEquals(60, brtc.getAudioCaptureVolume());
        assertEquals(30, brtc.getAudioPlayoutVolume());
        waitFor(events, "stats local 640x360 true");

        brtc.muteLocalAudioStream(true);
        waitFor(peerEvents, "audio " + UID + " false");
        // Muting audio and stopping the preview each show on the peer as availability false. The
        // canvas is checked right after the video line, with no further wait.
        brtc.stopLocalPreview();
        waitFor(peerEvents, "video " + UID + " false");
        assertFalse(shows(canvas));
    }

    @Test
    public void screenShareRunsThroughTheSdkCapture() {
        enterPeer(21);
        // Local video is unmuted first so the screen capture is what the peer sees as UID's video.
        brtc.muteLocalVideoStream(false);
        brtc.startScreenCapture(new BRTCSendVideoConfig(), new BRTCScreenShareConfig());
        waitFor(events, "screen started");
        waitFor(peerEvents, "video " + UID + " true");
        // Pausing shows on the peer as video false. Resume and stop are checked through BRTC's own
        // screen events only.
        brtc.pauseScreenCapture();
        waitFor(events, "screen paused");
        waitFor(peerEvents, "video " + UID + " false");
        brtc.resumeScreenCapture();
        waitFor(events, "screen resumed");
        brtc.stopScreenCapture();
        waitFor(events, "screen stopped");
    }
}
