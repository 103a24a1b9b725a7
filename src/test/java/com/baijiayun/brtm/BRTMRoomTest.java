package com.baijiayun.brtm;

import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.brtm.context.BRTMError;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.RoomStubServer;
import servers.UserSigs;

@RunWith(RobolectricTestRunner.class)
public class BRTMRoomTest {

    @Test
    public void joinsAndLeaves() throws Exception {
        RoomMember a = RoomMember.join("room-join", 11);
        assertEquals(1, RoomStubServer.room("room-join").members.size());

        a.room.leaveRoom();
        assertTrue(a.events.contains("left"));
        waitFor("socket closed", () -> RoomStubServer.room("room-join").members.isEmpty());
    }

    @Test
    public void refusedJoinsReportTheirErrors() throws Exception {
        // A signature issued for another app: enter-room refuses it.
        RoomMember refused = new RoomMember("room-refused", 12, UserSigs.issue(12, "room-refused", "other-app", 3600));
        refused.await("error 3000");

        // The room server refuses a login past the room's limit.
        RoomStubServer.room("room-full").maxMembers = 0;
        RoomMember full = new RoomMember("room-full", 13, UserSigs.issue(13, "room-full", RoomMember.APP_ID, 3600));
        full.await("error 1002");
        assertTrue(!full.events.contains("joined") && !refused.events.contains("joined"));
    }

    @Test
    public void documentServiceSwitchReachesEveryMember() throws Exception {
        RoomMember a = RoomMember.join("room-docs", 21);
        RoomMember b = RoomMember.join("room-docs", 22);

        a.room.enableDocumentService();
        a.await("docs true by 21");
        b.await("docs true by 21");

        b.room.disableDocumentService();
        a.await("docs false by 22");
        b.await("docs false by 22");
    }

    @Test
    public void customMessageReachesTheNamedMember() throws Exception {
        RoomMember a = RoomMember.join("room-msg", 31);
        RoomMember b = RoomMember.join("room-msg", 32);

        assertNull(a.room.sendMessage("greet", new JsonPrimitive("hello"), b.number()));
        b.await("message greet=\"hello\" from 31");
        assertTrue(a.events.stream().noneMatch(e -> e.startsWith("message")));

        // 60 sends a minute are allowed; the next one is refused.
        for (int i = 1; i < 60; i++) {
            assertNull(a.room.sendMessage("greet", new JsonPrimitive(i), b.number()));
        }
        BRTMError error = a.room.sendMessage("greet", new JsonPrimitive(60), b.number());
        assertEquals(3003, error.getCode());
    }

    @Test
    public void broadcastReachesOthersAndItsCacheLaterMembers() throws Exception {
        RoomMember a = RoomMember.join("room-cast", 41);
        RoomMember b = RoomMember.join("room-cast", 42);

        assertNull(a.room.sendBroadcastMessage("topic", new JsonPrimitive("news"), true));
        b.await("broadcast topic=\"news\"");

        RoomMember c = RoomMember.join("room-cast", 43);
        c.room.requestBroadcastMessageCache("topic");
        c.await("broadcast topic=\"news\"");
        assertTrue(a.events.stream().noneMatch(e -> e.startsWith("broadcast")));
    }
}
