package com.baijiayun.brtm;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room SDK example (see README): two members join a room on the stand-in servers, the first
 * switches documents on, sends the second a custom message and the room a broadcast, and both
 * leave. Not a test: the normal suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class BrtmExample {

    @Test
    public void run() throws Exception {
        // join returns once the member is in the room, so bob's join follows alice's.
        RoomMember alice = RoomMember.join("example-room", 101);
        RoomMember bob = RoomMember.join("example-room", 102);
        System.out.println("joined: " + alice.number() + " and " + bob.number());

        alice.room.enableDocumentService();
        // Bob waits for each step before the next, so the message and broadcast do not race the
        // document switch.
        bob.await("docs true by " + alice.number());
        System.out.println("documents on for " + bob.number());

        alice.room.sendMessage("greet", new JsonPrimitive("hello bob"), bob.number());
        // Only bob was named, so only bob hears the greet.
        bob.await("message greet=\"hello bob\" from " + alice.number());

        // Kept in the broadcast cache, so a member joining after this could still ask for it.
        alice.room.sendBroadcastMessage("topic", new JsonPrimitive("news for all"), true);
        bob.await("broadcast topic=\"news for all\"");

        alice.room.leaveRoom();
        bob.room.leaveRoom();
        // Lists every event bob heard, in order.
        System.out.println("bob saw: " + bob.events);
    }
}
