/*
 * Test helper that starts the room server for one app id, creates a BRTM room, registers itself as
 * the room listener plus a document listener, and asks to join. Every callback appends a short
 * text line to a shared list, so a test drives the room and then waits for an expected line
 * through await. join combines both steps: it issues a signature for the user and room, builds the
 * member, and blocks until "joined" has been recorded.
 */
package com.baijiayun.brtm;

import static org.jaltavia.sdk.Waiting.waitFor;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleDocumentListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A room member for the tests and the example: its room and the events its listeners saw. */
final class RoomMember implements IBRTMRoomListener {
    /**
     * The same id goes to the room server, to BRTMRoom.setAppId and into the signature, so all
     * three agree.
     */
    static final String APP_ID = "brtm-demo-app";

    final IBRTMRoom room;
    /**
     * A copy-on-write list lets await read it while listener callbacks keep appending, without a
     * concurrent-modification failure.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /** Creates the room with the listeners set and asks to join with a signature for the app. */
    RoomMember(String roomId, int userId, String sig) throws Exception {
        servers.RoomStubServer.start(APP_ID);
        BRTMRoom.setAppId(APP_ID);
        room = BRTMRoom.createInstance(RuntimeEnvironment.getApplication());
        // Both listeners are set before joinRoomWithConfig, so no callback from the join can
        // arrive before they are in place.
        room.setRoomListener(this);
        room.setDocumentListener(new BRTMSimpleDocumentListener() {
            @Override
            public void onDocumentServiceEnable(boolean isEnable, String fromUserNumber) {
                events.add("docs " + isEnable + " by " + fromUserNumber);
            }
        });
        // The user gets the User role and the display name "user" plus the id, for example "user7"
        // for id 7.
        room.joinRoomWithConfig(new BRTMConfig(roomId,
                new BRTMUserInfo(userId, BRTMConstants.BRTMUserRole.User, "user" + userId, ""), sig));
    }

    static RoomMember join(String roomId, int userId) throws Exception {
        // The signature is issued for this user, room and APP_ID, matching what the constructor
        // joins with.
        RoomMember member = new RoomMember(roomId, userId, servers.UserSigs.issue(userId, roomId, APP_ID, 3600));
        member.await("joined");
        return member;
    }

    String number() {
        // The current user's number is the sender id that messages from this member carry.
        return room.getCurrentUser().number;
    }

    void await(String event) {
        waitFor(events, event);
    }

    @Override
    public void onRoomJoined() {
        events.add("joined");
    }

    @Override
    public void onLeaveRoom() {
        events.add("left");
    }

    @Override
    public void onMessageReceived(String key, Object value, String senderNumber) {
        events.add("message " + key + "=" + value + " from " + senderNumber);
    }

    @Override
    public void onBroadcastMessageReceived(String key, Object value) {
        events.add("broadcast " + key + "=" + value);
    }

    @Override
    public void onError(BRTMError error) {
        events.add("error " + error.getCode());
    }
}
