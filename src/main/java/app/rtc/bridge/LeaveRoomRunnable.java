/*
 * Tears down an engine's room session. The local stream is unbound, unpublished, removed from the
 * client and released, and each remote stream is unbound, stops reporting status, unsubscribes and
 * is removed. A leaveRoom signal carrying a reason string is then sent before the client leaves
 * and the dispatcher is told. It reads and writes the engine's localStream, remoteStreams, joined
 * flag, client and dispatcher directly.
 */
package app.rtc.bridge;

import com.google.gson.JsonObject;

import java.util.Map;

import org.dalsano.webrtc.sdk.VloudStream;
import org.jaltavia.sdk.Constant;

public class LeaveRoomRunnable implements Runnable {
    public final BrtcEngine owner;
    public final Constant.BRTCUserOfflineReason reason;

    public LeaveRoomRunnable(BrtcEngine owner, Constant.BRTCUserOfflineReason reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (owner.localStream != null) {
            // unbind render in current thread
            owner.localStream.bindRender(null, null);
            VloudStream stream = owner.localStream.stream;
            if (stream != null) {
                try {
                    stream.unPublish();
                    owner.client.removeStream(stream);
                    stream.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            owner.localStream = null;
        }
        if (owner.remoteStreams != null) {
            for (Map.Entry<Integer, StreamHolder> item : owner.remoteStreams.entrySet()) {
                VloudStream stream = item.getValue().stream;
                // unbind render in current thread
                item.getValue().bindRender(null, null);
                if (stream != null) {
                    try {

                        stream.stopReportStatus();
                        stream.unSubscribe();
                        owner.client.removeStream(stream);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        owner.joined = false;
        String reasonStr = "none";
        // The mapping uses enum position, not the constant name: ordinals 2 to 5 give the four
        // named reasons, while 0, 1 and anything above 5 send "none".
        switch (reason.ordinal()) {
            case 2:
                reasonStr = "evicted";
                break;
            case 3:
                reasonStr = "rejoined";
                break;
            case 4:
                reasonStr = "token_expire";
                break;
            case 5:
                reasonStr = "room_close";
                break;
            default:
                break;
        }
        JsonObject leaveRoomNotify = new JsonObject();
        leaveRoomNotify.addProperty("reason", reasonStr);
        // Both timestamps are the current time, and the signal goes out before client.leaveRoom()
        // is called.
        owner.sendSignal("leaveRoom", owner.gson.toJson(leaveRoomNotify),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
        owner.client.leaveRoom();
        owner.eventDispatcher.onLeaveRoom(reason);
    }
}
