/*
 * A JUnit rule for the call screens' tests: before each test it starts LoginServer and
 * RtcTokenServer and picks a room id, and after it destroys the shared engine and releases every
 * peer it created. logIn registers a fresh phone over HTTP and stores its credentials where the
 * screens read them, peer adds a member on its own BRTCAdapter whose events are kept as strings,
 * and hangUp checks the exit dialog of either call screen. Tests wait on a Peer's event list to
 * see what the screen under test sends.
 */
package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertFalse;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jaltavia.brtc_android_demo.test.R;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.EventRecorder;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import app.rtc.BRTCAdapter;
import app.rtc.LeaveRoomTask;
import app.rtc.ProxyCanvas;
import app.rtc.ReleaseTask;
import servers.LoginServer;
import servers.RtcTokenServer;
import servers.UserSigs;

/**
 * For the call screens' tests, as a rule: the stand-in servers, a room of its own and the other
 * members of the room, released after each test with the screen's engine.
 */
final class CallRoom extends ExternalResource {
    /**
     * The host in the login URLs, and the key LoginServer.sentCode uses to find a code.
     */
    static final String HOST = "demo-test.example";

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every peer made by peer() is kept here so after() can release it.
     */
    final List<Peer> peers = new ArrayList<>();
    /**
     * Set in before(); each screen and peer of the test joins this room.
     */
    String id;

    @Override
    protected void before() throws IOException {
        LoginServer.start();
        RtcTokenServer.start();
        // The remainder keeps up to six digits, so a nanoTime of 123456789012 gives "call789012".
        id = "call" + System.nanoTime() % 1000000;
    }

    @Override
    protected void after() {
        // The screen's shared engine is destroyed first, then each peer's own adapter.
        BRTC.destroy();
        for (Peer peer : peers) {
            peer.release();
        }
    }

    /** Another member joins the room. */
    Peer peer(int uid) {
        Peer peer = new Peer(uid);
        peers.add(peer);
        return peer;
    }

    /** Logs a new phone in at the login server and keeps Ulogin and Utoken as the login screen does. */
    void logIn() throws IOException {
        // 10000000 plus a value from 0 to 89999998 is always eight digits, so the phone number has
        // eleven.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // The SMS request comes first so that the server holds a code for this phone, which
        // sentCode then reads back.
        post("/api/auth/service/sms", "{\"phone\":\"" + phone + "\"}");
        JsonObject reply = post("/api/auth/service/login",
                "{\"phone\":\"" + phone + "\",\"sms_code\":\"" + LoginServer.sentCode(HOST, phone) + "\"}");
        // Written under the keys the login screen uses; the token is the "du" field of the reply's
        // "data" object.
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Ulogin", phone)
                .putString("Utoken", reply.getAsJsonObject("data").get("du").getAsString()).commit();
    }

    private static JsonObject post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + HOST + path).openConnection();
        connection.setRequestMethod("POST");
        // Needed before getOutputStream so the request can carry a body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here on an error status, so a failed request
        // fails the caller.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        // The body is decoded as UTF-8 and must be a JSON object, or the cast throws.
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /** The hang-up asks first: cancel keeps the call; confirm closes the screen, and the peer sees uid leave. */
    static void hangUp(Activity call, Supplier<AlertDialog> exitDialog, Peer peer, int uid) {
        // The first tap opens the dialog and cancel dismisses it; idling the looper runs the
        // dismissal before the checks.
        call.findViewById(R.id.tv_hang_up).performClick();
        exitDialog.get().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exitDialog.get().isShowing());
        assertFalse(call.isFinishing());
        // The second tap reopens the dialog and confirm ends the call.
        call.findViewById(R.id.tv_hang_up).performClick();
        exitDialog.get().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
        peer.waitEvent("userLeave " + uid);
    }

    /** Another member of the room, on its own engine. */
    final class Peer {
        /**
         * An adapter of its own, separate from the engine the screen under test shares.
         */
        final BRTCAdapter adapter = new BRTCAdapter();
        /**
         * Synchronized so the recorder can append while waitEvent reads from the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        Peer(int uid) {
            adapter.setEventHandler(new EventRecorder(events));
            // The user signature is issued for this uid, room and app id, with 600 as its validity
            // argument.
            adapter.enterRoom(new BRTCConfig(RtcTokenServer.BRTC_APP_ID, id, new BRTCUser(uid),
                    UserSigs.issue(uid, id, RtcTokenServer.BRTC_APP_ID, 600), context));
            // The constructor blocks until the join event, so a returned Peer is already in the
            // room.
            waitEvent("joined " + id + " " + uid);
        }

        /** Publishes camera and microphone. */
        Peer publish() {
            // Encoder configs are set before the preview starts, and both tracks are then unmuted
            // so the screen receives them.
            adapter.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
            adapter.setVideoEncoderConfiguration(new BRTCSendVideoConfig(320, 180, 15, 200,
                    BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO));
            adapter.startLocalPreview(new ProxyCanvas(context));
            adapter.muteLocalVideo(false);
            adapter.muteLocalAudio(false);
            return this;
        }

        void waitEvent(String event) {
            // The failure message includes the events seen so far.
            waitFor(event + " in " + events, () -> events.contains(event));
        }

        void leave() {
            // Leaving and releasing are passed to runOrQueue as tasks rather than called directly.
            adapter.runOrQueue(new LeaveRoomTask(adapter));
        }

        void release() {
            adapter.runOrQueue(new ReleaseTask(adapter));
        }
    }
}
