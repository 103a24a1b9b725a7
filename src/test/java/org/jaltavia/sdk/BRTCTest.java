package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import servers.RtcTokenServer;
import servers.UserSigs;

/** joinRoom through the facade, against the token service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BRTCTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final IBRTCEventHandler handler = new BRTCEventHandler() {
        @Override
        public void onError(int errorCode) {
            events.add(errorCode);
        }

        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {
            events.add(roomId + "/" + userId);
        }
    };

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

    private Object await(Supplier<Object> value, Object expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Object last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            last = value.get();
            if (expected.equals(last)) {
                break;
            }
            Thread.sleep(20);
        }
        return last;
    }

    private Object nextEvent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        fail("no event");
        return null;
    }

    @Test
    public void joinRoomEntersTheEngineTheTokenNames() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        BRTC brtc = BRTC.sharedInstance();
        brtc.setEventHandler(handler);
        // made before the engine exists: run in order once it does (the engine sets a percentage
        // of the stream's maximum)
        brtc.setAudioPlayoutVolume(20);
        brtc.setAudioPlayoutVolume(40);
        brtc.joinRoom(config("brtc-app", "321", 7, UserSigs.issue(7, "321", "brtc-app", 600)));
        assertEquals("321/7", nextEvent());
        int volume = 40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;
        assertEquals(volume, await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume));

        // the engine that a token of type m 1 names, and its join, are TxEngineTest's
        BRTC.destroy();
        assertNotSame(brtc, BRTC.sharedInstance());
        assertNull(brtc.getSDKVersion());
    }

    @Test
    public void joinRoomReportsItsErrors() throws Exception {
        BRTC brtc = BRTC.sharedInstance();
        try {
            brtc.joinRoom(config("brtc-app", "500", 5, "x"));
            fail("joined without an event handler");
        } catch (IllegalArgumentException expected) {
        }
        brtc.setEventHandler(handler);
        brtc.joinRoom(null);
        assertEquals(4000, nextEvent());
        // an empty app id is reported and the request still goes out, here with a sig never issued
        brtc.joinRoom(config("", "500", 5, "never-issued"));
        assertEquals(3001, nextEvent());
        assertEquals(3002, nextEvent());
        brtc.joinRoom(config("brtc-app", "500", 5, UserSigs.issue(5, "500", "other-app", 600)));
        assertEquals(3002, nextEvent());
        brtc.joinRoom(config("brtc-app", "501", 5, UserSigs.issue(5, "500", "brtc-app", 600)));
        assertEquals(3004, nextEvent());
    }
}
