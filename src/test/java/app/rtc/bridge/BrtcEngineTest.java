package app.rtc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
public class BrtcEngineTest {
    private static final int UID = 5101, PEER = 5102;
    /** Brightness of the stand-in front camera's, back camera's and screen's frames. */
    private static final int FRONT = 60, BACK = 180;

    private final Context context = RuntimeEnvironment.getApplication();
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
        room = "br" + System.nanoTime() % 100000;
        brtc = BRTC.sharedInstance();
        brtc.setEventHandler(recorder(events));
        brtc.joinRoom(config(UID));
        waitFor(events, "joined " + room + " " + UID);
    }

    @After
    public void leave() {
        if (peer != null)
            peer.runOrQueue(new ReleaseTask(peer));
        BRTC.destroy();
    }

    private BRTCConfig config(int uid) {
        return new BRTCConfig(RtcTokenServer.BRTC_APP_ID, room, new BRTCUser(uid),
                UserSigs.issue(uid, room, RtcTokenServer.BRTC_APP_ID, 600), context);
    }

    private static BRTCEventHandler recorder(List<String> log) {
        return new BRTCEventHandler() {
            @Override
            public void onError(int errorCode) {
                log.add("error " + errorCode);
            }

            @Override
            public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo info) {
                log.add("joined " + roomId + " " + userId);
            }

            @Override
            public void onUserJoined(String roomId, int userId) {
                log.add("userJoined " + roomId + " " + userId);
            }

            @Override
            public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
                log.add("userLeave " + userId);
            }

            @Override
            public void onUserVideoAvailable(int userId, boolean available) {
                log.add("video " + userId + " " + available);
            }

            @Override
            public void onUserAudioAvailable(int userId, boolean available) {
                log.add("audio " + userId + " " + available);
            }

            @Override
            public void onFirstVideoFrameRendered(int userId, int width, int height) {
                log.add("frame " + userId + " " + width + "x" + height);
            }

            @Override
            public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumes, int totalVolume) {
                for (BRTCVolumeInfo info : volumes)
                    log.add("volume " + info.userId + " " + info.volume);
            }

            @Override
            public void onStatistics(BRTCStatistics statistics) {
                for (BRTCStatistics.BRTCLocalStatistics local : statistics.localArray)
                    log.add("stats local " + local.width + "x" + local.height + " " + (local.videoBitrate > 0));
                for (BRTCStatistics.BRTCRemoteStatistics remote : statistics.remoteArray)
                    log.add("stats remote " + remote.userId + " " + remote.width + "x" + remote.height);
            }

            @Override
            public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {
                log.add("left " + reason);
            }

            @Override
            public void onScreenCaptureStarted() {
                log.add("screen started");
            }

            @Override
            public void onScreenCapturePaused() {
                log.add("screen paused");
            }

            @Override
            public void onScreenCaptureResumed() {
                log.add("screen resumed");
            }

            @Override
            public void onScreenCaptureStopped(int reason) {
                log.add("screen stopped");
            }
        };
    }

    /** What the call screen does once joined: a canvas on screen, camera preview, publishing. */
    private BRTCCanvas startCall() {
        BRTCCanvas canvas = brtc.createCanvas(context);
        screen.addView(canvas.getView());
        brtc.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
        brtc.enableLocalAudio(true);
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
        peer.setEventHandler(recorder(peerEvents));
        peer.enterRoom(config(PEER));
        waitFor(peerEvents, "joined " + room + " " + PEER);
        peer.startLocalAudio(new BRTCSendAudioConfig());
        peer.startLocalVideo(new BRTCSendVideoConfig(320, 180, 15, 200,
                BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO));
        peer.setLocalView(new ProxyCanvas(context));
        peer.muteLocalVideo(false);
        peer.muteLocalAudio(false);
    }

    private BRTCCanvas remoteCanvas() {
        BRTCCanvas canvas = brtc.createCanvas(context);
        screen.addView(canvas.getView());
        brtc.startRemoteView(PEER, canvas);
        return canvas;
    }

    private static void waitFor(List<String> log, String event) {
        waitFor(event + " in " + log, () -> log.contains(event));
    }

    private static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The brightness the canvas's video view shows, -1 while it shows no frame. */
    private static int shade(BRTCCanvas canvas) {
        ViewGroup container = (ViewGroup) canvas.getView();
        if (container.getChildCount() == 0)
            return -1;
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        View view = container.getChildAt(0);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(0, 0)) == 0 ? -1 : Color.red(bitmap.getPixel(0, 0));
    }

    private static void waitShade(BRTCCanvas canvas, int shade) {
        waitFor("shade " + shade, () -> shade(canvas) == shade);
    }

    @Test
    public void localPreviewRendersCameraFrames() {
        BRTCCanvas canvas = startCall();
        waitFor(events, "frame " + UID + " 640x360");
        waitShade(canvas, FRONT);
    }

    @Test
    public void secondMemberIsSeenAndRendered() {
        startCall();
        enterPeer();
        waitFor(events, "userJoined " + room + " " + PEER);
        waitFor(events, "video " + PEER + " true");
        waitFor(events, "audio " + PEER + " true");
        waitFor(peerEvents, "userJoined " + room + " " + UID);
        BRTCCanvas canvas = remoteCanvas();
        waitFor(events, "frame " + PEER + " 320x180");
        waitShade(canvas, FRONT);
    }
}
