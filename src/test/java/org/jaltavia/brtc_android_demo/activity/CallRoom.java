package org.jaltavia.brtc_android_demo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.rtc.BRTCAdapter;
import app.rtc.LeaveRoomTask;
import app.rtc.ProxyCanvas;
import app.rtc.ReleaseTask;
import servers.LoginServer;
import servers.RtcTokenServer;
import servers.UserSigs;

/** For the call screens' tests: the stand-in servers, a logged-in user and other members of the room. */
final class CallRoom {
    static final String HOST = "demo-test.example";

    private CallRoom() {
    }

    static String start() throws IOException {
        // The crash reporter that the app installs ends the process on an engine thread's
        // exception; here the exception is printed and the test goes on to its own verdict.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        LoginServer.start();
        RtcTokenServer.start();
        return "call" + System.nanoTime() % 1000000;
    }

    /** Logs a new phone in at the login server and keeps Ulogin and Utoken as the login screen does. */
    static void logIn(Context context) throws IOException {
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        post("/api/auth/service/sms", "{\"phone\":\"" + phone + "\"}");
        JsonObject reply = post("/api/auth/service/login",
                "{\"phone\":\"" + phone + "\",\"sms_code\":\"" + LoginServer.sentCode(HOST, phone) + "\"}");
        context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("Ulogin", phone)
                .putString("Utoken", reply.getAsJsonObject("data").get("du").getAsString()).commit();
    }

    private static JsonObject post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + HOST + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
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

    /** Another member of the room, on its own engine, publishing camera and microphone. */
    static final class Peer {
        final BRTCAdapter adapter = new BRTCAdapter();
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        Peer(Context context, String room, int uid) {
            adapter.setEventHandler(new BRTCEventHandler() {
                @Override
                public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo info) {
                    events.add("joined");
                }

                @Override
                public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
                    events.add("leave " + userId);
                }

                @Override
                public void onUserAudioAvailable(int userId, boolean available) {
                    events.add("audio " + userId + " " + available);
                }

                @Override
                public void onUserVideoAvailable(int userId, boolean available) {
                    events.add("video " + userId + " " + available);
                }
            });
            adapter.enterRoom(new BRTCConfig(RtcTokenServer.BRTC_APP_ID, room, new BRTCUser(uid),
                    UserSigs.issue(uid, room, RtcTokenServer.BRTC_APP_ID, 600), context));
            waitFor("peer " + uid + " in " + room, () -> events.contains("joined"));
            adapter.startLocalAudio(new BRTCSendAudioConfig());
            adapter.startLocalVideo(new BRTCSendVideoConfig(320, 180, 15, 200,
                    BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO));
            adapter.setLocalView(new ProxyCanvas(context));
            adapter.muteLocalVideo(false);
            adapter.muteLocalAudio(false);
        }

        void waitEvent(String event) {
            waitFor(event + " in " + events, () -> events.contains(event));
        }

        void leave() {
            adapter.runOrQueue(new LeaveRoomTask(adapter));
        }

        void release() {
            adapter.runOrQueue(new ReleaseTask(adapter));
        }
    }
}
