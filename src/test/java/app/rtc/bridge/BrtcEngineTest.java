/*
 * Each test starts from join(), which joins a fresh room as UID and waits for the joined event.
 * The test then repeats the call screen's steps and waits on event strings that EventRecorder
 * appends, or on the brightness a canvas shows. Teardown runs in a fixed order: the second member
 * leaves first and is released, then this member leaves and the shared BRTC instance is destroyed.
 * The JpegYuvImage shadow supplies the JPEG encoding that frame snapshots need under Robolectric.
 */
package app.rtc.bridge;

import static org.jaltavia.sdk.Waiting.pause;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.EventRecorder;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.net.http.GainController;
import app.rtc.BRTCAdapter;
import app.rtc.ProxyCanvas;
import app.rtc.ReleaseTask;
import servers.RtcTokenServer;
import servers.UserSigs;

/**
 * BRTC through the app.rtc.bridge engine (a token of type m 0) as the call screen drives it, with
 * a second member entering the same stand-in room through its own adapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BrtcEngineTest.JpegYuvImage.class)
public class BrtcEngineTest {
    /** The phone's YuvImage, whose JPEG encoder Robolectric lacks: NV21 to RGB, then JPEG. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * The real YuvImage this shadow belongs to, which holds the NV21 bytes and the size.
         */
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            int w = image.getWidth(), h = image.getHeight();
            byte[] nv21 = image.getYuvData();
            int[] argb = new int[w * h];
            for (int i = 0; i < w * h; i++) {
                // NV21 stores the full Y plane first, then one row of interleaved V,U pairs for
                // every two pixel rows. For w = 4 and i = 5 (row 1, column 1), c = 16 + 0 + 0 =
                // 16, so V is at 16 and U at 17.
                int c = w * h + (i / w / 2) * w + (i % w & ~1);
                int y = nv21[i] & 0xff, v = (nv21[c] & 0xff) - 128, u = (nv21[c + 1] & 0xff) - 128;
                // Standard YUV-to-RGB conversion, with each channel clamped to 0..255.
                argb[i] = Color.rgb(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u));
            }
            // The whole image is encoded at the requested quality.
            return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, value));
        }
    }

    /**
     * User ids of this member and of the second member.
     */
    private static final int UID = 5101, PEER = 5102;
    /** Brightness of the stand-in front camera's, back camera's and screen's frames. */
    private static final int FRONT = 60, BACK = 180, SCREEN = 235;
    /**
     * The event that this member's own leave reports, built from the quit reason.
     */
    private static final String LEFT = "left " + Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Event logs of this member and of the second member; synchronized so that they can be
     * appended to and read from different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> peerEvents = Collections.synchronizedList(new ArrayList<>());
    private ViewGroup screen;
    private BRTC brtc;
    private BRTCAdapter peer;
    private String room;

    @Before
    public void join() throws Exception {
        RtcTokenServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
        // A room name of "br" plus up to five digits taken from the clock, so successive runs
        // usually get different rooms.
        room = "br" + System.nanoTime() % 100000;
        brtc = BRTC.sharedInstance();
        brtc.setEventHandler(new EventRecorder(events));
        brtc.joinRoom(config(UID));
        waitFor(events, "joined " + room + " " + UID);
    }

    /** As the call screen ends a call: leave, and destroy once the leave is reported. */
    @After
    public void leave() {
        // The second member leaves first and waits for its own LEFT. This member then waits for
        // userLeave unless it has already left, and only after that is the release queued on the
        // adapter.
        if (peer != null) {
            peer.leaveRoom();
            waitFor(peerEvents, LEFT);
            if (!events.contains(LEFT))
                waitFor(events, "userLeave " + PEER);
            peer.runOrQueue(new ReleaseTask(peer));
        }
        hangUp();
    }

    private void hangUp() {
        // Tests that have already left, with LEFT recorded, skip the leave; destroy runs either
        // way.
        if (!events.contains(LEFT)) {
            brtc.leaveRoom();
            waitFor(events, LEFT);
        }
        BRTC.destroy();
    }

    /**
     * A token for this user and the current room, issued with the app id and a lifetime argument
     * of 600.
     */
    private BRTCConfig config(int uid) {
        return new BRTCConfig(RtcTokenServer.BRTC_APP_ID, room, new BRTCUser(uid),
                UserSigs.issue(uid, room, RtcTokenServer.BRTC_APP_ID, 600), context);
    }

    /** What the call screen does once joined: a canvas on screen, camera preview, publishing. */
    private BRTCCanvas startCall() {
        BRTCCanvas canvas = brtc.createCanvas(context);
        screen.addView(canvas.getView());
        brtc.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
        brtc.enableLocalAudio(true);
        // The 640x360 size set here is the size that the local frame and stats events are checked
        // against.
        brtc.setVideoEncoderConfiguration(new BRTCSendVideoConfig(640, 360, 15, 400,
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO));
        brtc.startLocalPreview(canvas);
        brtc.muteLocalVideoStream(false);
        brtc.muteLocalAudioStream(false);
        return canvas;
    }

    /** The second member joins and publishes its camera and microphone. */
    private void enterPeer() {
        peer = new BRTCAdapter();
        peer.setEventHandler(new EventRecorder(peerEvents));
        // The adapter uses enterRoom where BRTC uses joinRoom; the peer publishes at 320x180, the
        // size that this member's remote frame events check.
        peer.enterRoom(config(PEER));
        waitFor(peerEvents, "joined " + room + " " + PEER);
        peer.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
        peer.setVideoEncoderConfiguration(new BRTCSendVideoConfig(320, 180, 15, 200,
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO));
        // The peer previews into its own ProxyCanvas, which is never added to the screen.
        peer.startLocalPreview(new ProxyCanvas(context));
        peer.muteLocalVideo(false);
        peer.muteLocalAudio(false);
    }

    private BRTCCanvas remoteCanvas() {
        BRTCCanvas canvas = brtc.createCanvas(context);
        screen.addView(canvas.getView());
        brtc.startRemoteView(PEER, canvas);
        return canvas;
    }

    /** The brightness the canvas's video view shows, -1 while it shows no frame. */
    private static int shade(BRTCCanvas canvas) {
        ViewGroup container = (ViewGroup) canvas.getView();
        // The first child of the canvas's container is the video view; no child yet means no
        // frame.
        if (container.getChildCount() == 0)
            return -1;
        // Draws the video view into a 2x2 bitmap and reads the top-left pixel. A fully transparent
        // pixel means nothing was drawn; otherwise the red channel is taken as the brightness, so
        // a FRONT frame reads 60.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        View view = container.getChildAt(0);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(0, 0)) == 0 ? -1 : Color.red(bitmap.getPixel(0, 0));
    }

    private static void waitShade(BRTCCanvas canvas, int shade) {
        // Polls until the canvas shows the given brightness.
        waitFor("shade " + shade, () -> shade(canvas) == shade);
    }

    @Test
    public void localPreviewRendersCameraFrames() {
        BRTCCanvas canvas = startCall();
        waitFor(events, "frame " + UID + " 640x360");
        waitShade(canvas, FRONT);
    }

    /** What the call screen does when a member's video or audio comes: subscribe and show it. */
    private BRTCCanvas seePeer() {
        // Subscribes only after the peer's video and audio have been reported, as the call screen
        // does.
        waitFor(events, "video " + PEER + " true");
        waitFor(events, "audio " + PEER + " true");
        brtc.muteRemoteVideoStream(PEER, false);
        brtc.muteRemoteAudioStream(PEER, false);
        return remoteCanvas();
    }

    @Test
    public void secondMemberIsSeenAndRendered() {
        startCall();
        enterPeer();
        // Each member must see the other join before this member subscribes.
        waitFor(events, "userJoined " + room + " " + PEER);
        waitFor(peerEvents, "userJoined " + room + " " + UID);
        BRTCCanvas canvas = seePeer();
        waitFor(events, "frame " + PEER + " 320x180");
        // The peer's camera also gives FRONT frames.
        waitShade(canvas, FRONT);
    }

    @Test
    public void remoteViewSetBeforeThePeerPublishesReportsItsFirstFrame() {
        // The peer joins without publishing, and the remote view is set first. After a pause, the
        // peer starts its camera with no encoder config, so its frames arrive at 640x360.
        peer = new BRTCAdapter();
        peer.setEventHandler(new EventRecorder(peerEvents));
        peer.enterRoom(config(PEER));
        waitFor(events, "userJoined " + room + " " + PEER);
        remoteCanvas();
        pause(500);
        peer.startLocalPreview(new ProxyCanvas(context));
        peer.muteLocalVideo(false);
        waitFor(events, "video " + PEER + " true");
        brtc.muteRemoteVideoStream(PEER, false);
        waitFor(events, "frame " + PEER + " 640x360");
    }

    @Test
    public void audioUnmutesWithoutAVideoConfig() {
        // No encoder configs are set here, yet frames still arrive at 640x360 once both mutes are
        // lifted.
        BRTCCanvas canvas = brtc.createCanvas(context);
        screen.addView(canvas.getView());
        brtc.startLocalPreview(canvas);
        brtc.muteLocalVideoStream(false);
        brtc.muteLocalAudioStream(false);
        waitFor(events, "frame " + UID + " 640x360");
    }

    @Test
    public void localMutesReachTheOtherMember() {
        startCall();
        enterPeer();
        waitFor(peerEvents, "video " + UID + " true");
        waitFor(peerEvents, "audio " + UID + " true");
        brtc.muteLocalAudioStream(true);
        waitFor(peerEvents, "audio " + UID + " false");
        brtc.muteLocalVideoStream(true);
        waitFor(peerEvents, "video " + UID + " false");
    }

    private boolean heardPeer() {
        // Streaming a synchronized list needs its lock held, since EventRecorder may append
        // meanwhile.
        synchronized (events) {
            return events.stream().anyMatch(e -> e.startsWith("volume " + PEER + " ") && !e.endsWith(" 0"));
        }
    }

    @Test
    public void remoteStreamsFollowMuteCalls() {
        // Volume reports every 300 ms are what heardPeer and the "volume 0" wait rely on.
        brtc.enableAudioVolumeEvaluation(300);
        startCall();
        enterPeer();
        waitFor(events, "audio " + PEER + " true");
        BRTCCanvas canvas = remoteCanvas();
        // all remote streams muted: unmuting one user does not override that
        brtc.muteAllRemoteVideoStreams(true);
        brtc.muteAllRemoteAudioStreams(true);
        brtc.muteRemoteVideoStream(PEER, false);
        brtc.muteRemoteAudioStream(PEER, false);
        // Gives the muted state time to settle. Then a zero-volume report, an empty canvas and no
        // non-zero volume for PEER show that neither stream got through.
        pause(700);
        waitFor(events, "volume " + PEER + " 0");
        assertEquals(-1, shade(canvas));
        assertFalse(heardPeer());

        // Lifting both mute-alls lets the earlier per-user unmutes take effect.
        brtc.muteAllRemoteVideoStreams(false);
        brtc.muteAllRemoteAudioStreams(false);
        waitShade(canvas, FRONT);
        waitFor("peer's voice", this::heardPeer);

        // A muted user's video stays off even on a canvas attached afterwards, and shows once
        // unmuted.
        brtc.muteRemoteVideoStream(PEER, true);
        BRTCCanvas other = brtc.createCanvas(context);
        screen.addView(other.getView());
        brtc.startRemoteView(PEER, other);
        pause(700);
        assertEquals(-1, shade(other));
        brtc.muteRemoteVideoStream(PEER, false);
        waitShade(other, FRONT);
    }

    @Test
    public void switchCameraShowsTheOtherCamera() {
        BRTCCanvas canvas = startCall();
        waitShade(canvas, FRONT);
        brtc.switchCamera();
        waitShade(canvas, BACK);
        brtc.switchCamera();
        waitShade(canvas, FRONT);
    }

    @Test
    public void statisticsEveryTwoSecondsCarryTheStreams() {
        startCall();
        enterPeer();
        seePeer();
        // Waits for the first reports of both streams, at their configured sizes.
        waitFor(events, "stats local 640x360 true");
        waitFor(events, "stats remote " + PEER + " 320x180");
        long first = System.currentTimeMillis();
        // Clearing the list makes the next wait match only a fresh report; the time from the first
        // report to the next must fall between 1 s and 3.5 s.
        events.clear();
        waitFor(events, "stats local 640x360 true");
        long period = System.currentTimeMillis() - first;
        assertTrue("period " + period, period > 1000 && period < 3500);
    }

    @Test
    public void volumeEvaluationReportsTheMicrophone() {
        // a block louder than the level before it sets the level to its own peak
        short[] loud = new short[8];
        Arrays.fill(loud, (short) 5000);
        assertEquals(5000, GainController.adjust(ShortBuffer.wrap(loud), 1, new GainController.GainState()).level);
        brtc.enableAudioVolumeEvaluation(300);
        startCall();
        // the stand-in microphone's 440 Hz tone of amplitude 8000
        waitFor(events, "volume " + UID + " 55");
        // Lowering the capture volume to 50 must lower the reported level, and the getter must
        // return the value that was set.
        brtc.setAudioCaptureVolume(50);
        waitFor(events, "volume " + UID + " 40");
        assertEquals(50, brtc.getAudioCaptureVolume());
    }

    @Test
    public void snapshotGivesTheLastFrame() {
        startCall();
        waitFor(events, "frame " + UID + " 640x360");
        Bitmap[] shot = new Bitmap[1];
        // A lambda cannot assign a local, so the bitmap is kept in a one-slot array and polled.
        brtc.snapShotVideo(UID, (userId, bitmap) -> shot[0] = bitmap);
        waitFor("snapshot", () -> shot[0] != null);
        assertEquals(640, shot[0].getWidth());
        assertEquals(360, shot[0].getHeight());
        // The delta of 4 lets the centre pixel differ slightly from FRONT.
        assertEquals(FRONT, Color.red(shot[0].getPixel(320, 180)), 4);
    }

    @Test
    public void leaveRoomIsSeenByTheOtherMember() {
        startCall();
        enterPeer();
        waitFor(peerEvents, "userJoined " + room + " " + UID);
        brtc.leaveRoom();
        waitFor(events, "left " + Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
        // The second member must see this member's leave.
        waitFor(peerEvents, "userLeave " + UID);
    }

    @Test
    public void logLevelAndPathReachTheLog() {
        File dir = new File(context.getFilesDir(), "brtcLog");
        brtc.setLogLevel(Constant.BRTCLogLevel.BRTCLogLevelDebug);
        brtc.setLogPath(dir.getPath(), 10485760, Constant.BRTCLogLevel.BRTCLogLevelDebug);
        startCall();
        waitFor(events, "frame " + UID + " 640x360");
        // With the debug level set, a line starting with the engine's dataChannelSendMessage trace
        // must reach the log.
        waitFor("log line", () -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.startsWith("BRTC:  dataChannelSendMessage")));
        // the file log starts with the next engine
        hangUp();
        rejoin();
        // webrtc_log_0 in the chosen directory must be non-empty.
        waitFor("log file", () -> new File(dir, "webrtc_log_0").length() > 0);
    }

    private void rejoin() {
        // Clearing events drops the old LEFT, so the teardown's hangUp also leaves this new
        // session.
        events.clear();
        brtc = BRTC.sharedInstance();
        brtc.setEventHandler(new EventRecorder(events));
        brtc.joinRoom(config(UID));
        waitFor(events, "joined " + room + " " + UID);
    }

    @Test
    public void joinRoomAgainAfterDestroy() {
        // Leaving and destroying, then joining again, must still give a working camera preview.
        hangUp();
        rejoin();
        BRTCCanvas canvas = startCall();
        waitShade(canvas, FRONT);
    }

    /** The second member watches this member's video on a canvas of its own. */
    private BRTCCanvas peerWatches() {
        waitFor(peerEvents, "video " + UID + " true");
        peer.muteRemoteVideo(UID, false);
        // The peer watches on a ProxyCanvas added to this screen so that shade can read it.
        BRTCCanvas canvas = new ProxyCanvas(context);
        screen.addView(canvas.getView());
        peer.startRemoteView(UID, canvas);
        return canvas;
    }

    /** startScreenCapture opens the capture activity, which asks for the projection permission. */
    private ActivityController<BRTCScreenCapture.BRTCScreenCaptureActivity> startShare() {
        // The 1280x720 share is sent with a BRTCScreenShareConfig whose floating view is left
        // null.
        brtc.startScreenCapture(new BRTCSendVideoConfig(1280, 720, 15, 1200,
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO), new BRTCScreenShareConfig());
        Intent[] opened = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the lambda stores it in a
        // one-slot array as soon as it appears.
        waitFor("capture activity", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The capture activity is built from that intent by hand, since Robolectric only records
        // started activities.
        ActivityController<BRTCScreenCapture.BRTCScreenCaptureActivity> capture =
                Robolectric.buildActivity(BRTCScreenCapture.BRTCScreenCaptureActivity.class, opened[0]).setup();
        waitFor("permission request", () -> shadowOf(capture.get()).peekNextStartedActivityForResult() != null);
        return capture;
    }

    private static void answer(ActivityController<BRTCScreenCapture.BRTCScreenCaptureActivity> capture, int result, Intent data) {
        // Takes the pending permission request, checks its request code, and delivers the given
        // result to the capture activity.
        ShadowActivity.IntentForResult request = shadowOf(capture.get()).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        shadowOf(capture.get()).receiveResult(request.intent, result, data);
    }

    @Test
    public void grantedScreenShareIsPublished() {
        BRTCCanvas preview = startCall();
        enterPeer();
        BRTCCanvas watched = peerWatches();
        waitShade(watched, FRONT);
        answer(startShare(), Activity.RESULT_OK, new Intent());
        waitFor(events, "screen started");
        // Once the share starts, both the peer's view and the local preview switch to SCREEN
        // frames.
        waitShade(watched, SCREEN);
        waitShade(preview, SCREEN);
    }

    @Test
    public void screenSharePausesAndResumes() {
        startCall();
        enterPeer();
        answer(startShare(), Activity.RESULT_OK, new Intent());
        waitFor(events, "screen started");
        brtc.pauseScreenCapture();
        waitFor(events, "screen paused");
        BRTCCanvas watched = peerWatches();
        // While paused, the peer's newly attached view stays empty; after resume it shows SCREEN
        // frames.
        pause(700);
        assertEquals(-1, shade(watched));
        brtc.resumeScreenCapture();
        waitFor(events, "screen resumed");
        waitShade(watched, SCREEN);
    }

    @Test
    public void stoppedScreenShareGivesBackTheCamera() {
        BRTCCanvas preview = startCall();
        enterPeer();
        BRTCCanvas watched = peerWatches();
        answer(startShare(), Activity.RESULT_OK, new Intent());
        waitShade(watched, SCREEN);
        brtc.stopScreenCapture();
        waitFor(events, "screen stopped");
        // Stopping returns both views to the front camera.
        waitShade(watched, FRONT);
        waitShade(preview, FRONT);
    }

    @Test
    public void refusedScreenShareStartsNothing() {
        BRTCCanvas preview = startCall();
        answer(startShare(), Activity.RESULT_CANCELED, null);
        // A cancelled request leaves no start event and keeps the preview on the camera.
        pause(700);
        assertFalse(events.contains("screen started"));
        assertEquals(FRONT, shade(preview));
        // the capture can be asked for again
        answer(startShare(), Activity.RESULT_OK, new Intent());
        waitFor(events, "screen started");
        waitShade(preview, SCREEN);
    }
}

