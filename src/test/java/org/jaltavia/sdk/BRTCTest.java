/*
 * Tests the BRTC facade under Robolectric, with RtcTokenServer started before each test and
 * BRTC.destroy run after each, so every test gets a fresh sharedInstance. Events reach an
 * EventRecorder as text lines in the events list, and each test runs the main looper through
 * Waiting until the expected line appears. The tests cover a successful join along with the
 * volumes set before it, the error codes for bad join input, a token reply whose data is empty,
 * and a join on a mobile network. They also check camera calls made before any engine exists, that
 * HttpRequest sends its method, and that EventHandlerProxy drops callbacks posted before its
 * target was cleared.
 */
package org.jaltavia.sdk;

import static org.jaltavia.sdk.Waiting.pause;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.net.http.HttpRequest;
import app.rtc.BRTCAdapter;
import app.rtc.EventHandlerProxy;
import app.rtc.JsonCallback;
import app.rtc.ResponseHandler;
import servers.HttpsStubServer;
import servers.RtcTokenServer;
import servers.UserSigs;

/** joinRoom through the facade, against the token service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BRTCTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        RtcTokenServer.start();
    }

    @After
    public void destroy() {
        BRTC.destroy();
    }

    private BRTCConfig config(String appId, String roomId, int userId, String sign) {
        return new BRTCConfig(appId, roomId, new BRTCUser(userId), sign, context);
    }

    @Test
    public void joinRoomEntersTheEngineTheTokenNames() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        BRTC brtc = BRTC.sharedInstance();
        brtc.setEventHandler(new EventRecorder(events));
        // made before the engine exists: run in order once it does (the engine sets a percentage
        // of the stream's maximum)
        brtc.setAudioCaptureVolume(70);
        // Only the last playout volume counts: 40 is asserted below, not 20.
        brtc.setAudioPlayoutVolume(20);
        brtc.setAudioPlayoutVolume(40);
        brtc.joinRoom(config("brtc-app", "321", 7, UserSigs.issue(7, "321", "brtc-app", 600)));
        waitFor(events, "joined 321 7");
        // Integer arithmetic on the stream maximum; with a maximum of 15, for example, 40 * 15 /
        // 100 gives 6.
        int volume = 40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;
        waitFor("playout volume " + volume, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume);
        assertFalse(events.toString(), events.contains("error -1"));

        // the engine that a token of type m 1 names, and its join, are TxEngineTest's
        BRTC.destroy();
        // destroy drops the shared instance, so this call builds a new one.
        assertNotSame(brtc, BRTC.sharedInstance());
    }

    @Test
    public void requestGoesOutWithItsMethod() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply echoes the request method inside data, and the assertion reads method
            // straight from the object the handler receives, so JsonCallback passes on the data
            // object.
            byte[] reply = ("{\"data\":{\"method\":\"" + exchange.getRequestMethod() + "\"}}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        JsonObject[] data = new JsonObject[1];
        // data[0] is read right after the call returns, so the test relies on send having run the
        // callback by then.
        HttpRequest.send(new HttpRequest(HttpRequest.HttpMethod.GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                null, new JsonCallback(null, (ResponseHandler<JsonObject>) result -> data[0] = result), 3000));
        server.stop(0);
        assertEquals("GET", data[0].get("method").getAsString());
    }

    @Test
    public void joinRoomReportsItsErrors() throws Exception {
        BRTC brtc = BRTC.sharedInstance();
        try {
            // With no event handler set, joinRoom throws at once instead of reporting through a
            // handler.
            brtc.joinRoom(config("brtc-app", "500", 5, "x"));
            fail("joined without an event handler");
        } catch (IllegalArgumentException expected) {
        }
        brtc.setEventHandler(new EventRecorder(events));
        // A null config is reported as error 4000 through the handler, not thrown.
        brtc.joinRoom(null);
        waitFor(events, "error 4000");
        // an empty app id is reported, and the request does not go out (here its sig was never issued)
        brtc.joinRoom(config("", "500", 5, "never-issued"));
        waitFor(events, "error 3001");
        // The pause gives late events time to arrive, so the exact list proves that the two bad
        // joins produced nothing more.
        pause(1000);
        assertEquals(List.of("error 4000", "error 3001"), events);
        // A sig issued for a different app id gives error 3002.
        brtc.joinRoom(config("brtc-app", "500", 5, UserSigs.issue(5, "500", "other-app", 600)));
        waitFor(events, "error 3002");
        // A sig issued for room 500 but used for room 501 gives error 3004.
        brtc.joinRoom(config("brtc-app", "501", 5, UserSigs.issue(5, "500", "brtc-app", 600)));
        waitFor(events, "error 3004");
    }

    @Test
    public void tokenWithoutUtIsReported() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, HttpHandler> routes = (Map<String, HttpHandler>) System.getProperties().get(HttpsStubServer.class.getName() + ".routes");
        // HttpsStubServer keeps its route table in a system property; the current handler for the
        // token host is saved so that the finally block can put it back for later tests.
        HttpHandler tokens = routes.get("api.rtc-prod.example");
        HttpsStubServer.route("api.rtc-prod.example", exchange -> HttpsStubServer.reply(exchange, 200, "{\"code\":0,\"data\":{}}"));
        try {
            BRTC brtc = BRTC.sharedInstance();
            brtc.setEventHandler(new EventRecorder(events));
            brtc.joinRoom(config("brtc-app", "502", 5, "x"));
            // A reply with code 0 but empty data is reported as 3002, the same code as a sig for
            // the wrong app.
            waitFor(events, "error 3002");
        } finally {
            HttpsStubServer.route("api.rtc-prod.example", tokens);
        }
    }

    @Test
    public void joinRoomOnAnUnlistedMobileNetwork() {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected mobile network of subtype 0 is in place before the join, and the
        // join must still succeed.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        BRTC brtc = BRTC.sharedInstance();
        brtc.setEventHandler(new EventRecorder(events));
        brtc.joinRoom(config(RtcTokenServer.TRTC_APP_ID, "503", 5, UserSigs.issue(5, "503", RtcTokenServer.TRTC_APP_ID, 600)));
        waitFor(events, "joined 503 5");
    }

    @Test
    public void cameraCallsBeforeTheEngineExistAnswerFalse() {
        BRTC brtc = BRTC.sharedInstance();
        // With no engine yet, the torch call and torch support answer false instead of throwing; a
        // fresh BRTCAdapter likewise answers false for zoom.
        assertFalse(brtc.enableTorch(true));
        assertFalse(brtc.isCameraTorchSupported());
        assertFalse(new BRTCAdapter().isCameraZoomSupported());
    }

    @Test
    public void proxySkipsCallbacksPostedBeforeItsTargetIsCleared() {
        EventHandlerProxy proxy = new EventHandlerProxy(new Handler(Looper.getMainLooper()), new EventRecorder(events));
        proxy.onError(1);
        // onError has already been posted, and the target is cleared before the looper runs it, so
        // the proxy must check its target when the callback runs, not when it is posted.
        proxy.target = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}
