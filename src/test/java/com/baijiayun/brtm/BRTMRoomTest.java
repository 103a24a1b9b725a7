/*
 * Tests the room messaging SDK against the local room server, along with a few of its parts on
 * their own. Networked tests use RoomMember to join a room by name and user number, then await
 * event strings that its listeners record. Room options in RoomStubServer.room(name), such as
 * rtmAbilities, msUrlOnly and maxMembers, are set before the join they are meant for. The
 * remaining tests build a BRTMSDKTaskQueue, user models, a partner config or a BRTMRoomServer
 * directly and drive their callbacks by hand.
 */
package com.baijiayun.brtm;

import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleDocumentListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.google.gson.JsonPrimitive;

import internal.socket.core.connection.SocketConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import servers.RoomStubServer;
import servers.UserSigs;

@RunWith(RobolectricTestRunner.class)
public class BRTMRoomTest {

    @Test
    public void joinsAndLeaves() throws Exception {
        RoomMember a = RoomMember.join("room-join", 11);
        // Once join returns, the server lists exactly this one member for the room.
        assertEquals(1, RoomStubServer.room("room-join").members.size());

        a.room.leaveRoom();
        // "left" is recorded without a wait. The server side drops the member only once the socket
        // closes, so that is polled.
        assertTrue(a.events.contains("left"));
        waitFor("socket closed", () -> RoomStubServer.room("room-join").members.isEmpty());

        // Joined again with only a document listener: it hears that documents are on.
        RoomStubServer.room("room-join").rtmAbilities = BRTMRoom.DOCUMENT_ENABLE_MASK;
        // The rights value and this listener are both set before rejoining, so the listener is in
        // place when the login carries the document state.
        a.room.setDocumentListener(new BRTMSimpleDocumentListener() {
            @Override
            public void onDocumentServiceEnable(boolean isEnable, String fromUserNumber) {
                a.events.add("docs again " + isEnable);
            }
        });
        // The same room object joins again as user 11 with a freshly issued signature.
        a.room.joinRoomWithConfig(new BRTMConfig("room-join", new BRTMUserInfo(11, BRTMConstants.BRTMUserRole.User,
                "user11", ""), UserSigs.issue(11, "room-join", RoomMember.APP_ID, 3600)));
        a.await("docs again true");
    }

    @Test
    public void joinsWithAMasterServerGivenByUrlAlone() throws Exception {
        RoomStubServer.room("room-ms-url").msUrlOnly = true;
        // No assertion follows: the test passes if RoomMember.join returns with the master server
        // known only by url.
        RoomMember.join("room-ms-url", 14);
    }

    @Test
    public void refusedJoinsReportTheirErrors() throws Exception {
        // A signature issued for another app: enter-room refuses it.
        RoomMember refused = new RoomMember("room-refused", 12, UserSigs.issue(12, "room-refused", "other-app", 3600));
        // Built directly rather than through join, the member is awaited for its error line
        // instead of a joined one.
        refused.await("error 3000");

        // The room server refuses a login past the room's limit.
        RoomStubServer.room("room-full").maxMembers = 0;
        // maxMembers of 0 turns away even the first login.
        RoomMember full = new RoomMember("room-full", 13, UserSigs.issue(13, "room-full", RoomMember.APP_ID, 3600));
        full.await("error 1002");
        // Neither refused member ever recorded joined.
        assertTrue(!full.events.contains("joined") && !refused.events.contains("joined"));
    }

    @Test
    public void documentServiceSwitchReachesEveryMember() throws Exception {
        RoomMember a = RoomMember.join("room-docs", 21);
        RoomMember b = RoomMember.join("room-docs", 22);

        // The switch also reaches the member that made it, and both lines name the sender's
        // number.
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

        // sendMessage returns null when accepted and a BRTMError when refused. The sender records
        // no message line of its own.
        assertNull(a.room.sendMessage("greet", new JsonPrimitive("hello"), b.number()));
        b.await("message greet=\"hello\" from 31");
        assertTrue(a.events.stream().noneMatch(e -> e.startsWith("message")));

        // 60 sends a minute are allowed; the next one is refused.
        for (int i = 1; i < 60; i++) {
            // The first send plus the 59 of this loop make 60. The send carrying 60 is the 61st
            // and comes back with code 3003.
            assertNull(a.room.sendMessage("greet", new JsonPrimitive(i), b.number()));
        }
        BRTMError error = a.room.sendMessage("greet", new JsonPrimitive(60), b.number());
        assertEquals(3003, error.getCode());
    }

    @Test
    public void broadcastReachesOthersAndItsCacheLaterMembers() throws Exception {
        RoomMember a = RoomMember.join("room-cast", 41);
        RoomMember b = RoomMember.join("room-cast", 42);

        // The last argument true is what lets c, joining after the send, get the broadcast by
        // asking for the topic's cache.
        assertNull(a.room.sendBroadcastMessage("topic", new JsonPrimitive("news"), true));
        b.await("broadcast topic=\"news\"");

        RoomMember c = RoomMember.join("room-cast", 43);
        c.room.requestBroadcastMessageCache("topic");
        c.await("broadcast topic=\"news\"");
        // The sender hears neither the live broadcast nor the cached copy.
        assertTrue(a.events.stream().noneMatch(e -> e.startsWith("broadcast")));
    }

    @Test
    public void pausedQueueRunsTheAddedTaskThenTheRest() {
        List<String> ran = new ArrayList<>();
        // The queue gets null for its constructor argument; only ordering is tested here.
        BRTMSDKTaskQueue queue = new BRTMSDKTaskQueue(null);
        BRTMSDKTaskQueue.TaskItem<Object> first = task(ran, "first");
        BRTMSDKTaskQueue.TaskItem<Object> added = task(ran, "added");
        queue.addTaskItem(first);
        queue.addTaskItem(task(ran, "last"));
        // start runs first. pause then keeps the queue from moving on when first's result is set,
        // so last stays queued.
        queue.start();
        queue.pause();
        first.setResult(null);
        assertEquals(Arrays.asList("first"), ran);

        queue.addTaskItem(added);
        // added, queued while paused, runs right after resume and before last. last starts only
        // when added's result is set, giving first, added, last.
        queue.resume();
        added.setResult(null);
        assertEquals(Arrays.asList("first", "added", "last"), ran);
    }

    /**
     * Each task records its name on run and never sets its own result; the test sets results to
     * move the queue on.
     */
    private static BRTMSDKTaskQueue.TaskItem<Object> task(List<String> ran, String name) {
        return new BRTMSDKTaskQueue.TaskItem<Object>(null) {
            @Override
            public void run() {
                ran.add(name);
            }

            @Override
            public String getTaskName() {
                return name;
            }
        };
    }

    @Test
    public void usersMatchByAKnownIdOrNumber() {
        // Models with different ids are unequal.
        assertNotEquals(new BRTMUserModel("1"), new BRTMUserModel("2"));
        BRTMUserModel byNumber = new BRTMUserModel();
        byNumber.number = "n1";
        BRTMUserModel sameNumber = new BRTMUserModel("3");
        sameNumber.number = "n1";
        // A model with no id matches one with id 3 when their numbers agree. For the HashSet
        // lookup to succeed, both hashCode and equals must go by the number in this case.
        assertTrue(new HashSet<>(Collections.singleton(byNumber)).contains(sameNumber));
    }

    @Test
    public void noDualStreamWithoutASmallCourseResolution() {
        LPEnterRoomNative.LPPartnerConfig config = new LPEnterRoomNative.LPPartnerConfig();
        // A low stream height alone does not turn dual streams on.
        config.videoStreamLowHeight = 360;
        assertFalse(config.shouldUseDualStream());
    }

    @Test
    public void roomServerKeepsGoingWhenEachReconnectSucceeds() {
        BRTMRoomServer server = new BRTMRoomServer();
        List<BRTMError> failures = new ArrayList<>();
        server.getObservableOfFailure().subscribe(failures::add);
        // Four rounds of connect, disconnect and successful reconnect must emit no failure.
        for (int i = 0; i < 4; i++) {
            server.onStateChanged(server.wsClient, SocketConnection.ConnectionState.Connected);
            server.onStateChanged(server.wsClient, SocketConnection.ConnectionState.Disconnected);
            server.onReconnect(server.wsClient);
        }
        assertTrue(failures.isEmpty());
    }

    @Test
    public void everySubscriberGetsTheMessageOneOfThemCancelsOn() {
        BRTMRoomServer server = new BRTMRoomServer();
        server.setDocumentEnable(true);
        List<Object> got = new ArrayList<>();
        // take(1) cancels its subscription after the first item. The message must still reach the
        // second subscriber, giving two items from one page_add.
        server.getObservableOfWhiteboardAdd().take(1).subscribe(got::add);
        server.getObservableOfWhiteboardAdd().subscribe(got::add);
        server.onMessage(server.wsClient, "{\"message_type\":\"page_add\"}");
        assertEquals(2, got.size());
    }
}
