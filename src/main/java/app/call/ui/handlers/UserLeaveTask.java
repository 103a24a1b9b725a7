/*
 * Cleans up the calling screen when a remote user leaves. Only a user holding the primary or
 * secondary place is handled: their remote view is stopped, their place freed, and the slot
 * showing them emptied. If they filled the big view, another slot is swapped in and hidden. If
 * they were in the small slot while the screen slot is busy, the screen slot's user moves into the
 * small slot.
 */
package app.call.ui.handlers;

import android.util.Log;
import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;
import org.jaltavia.sdk.BRTCCanvas;

public final class UserLeaveTask implements Runnable {

    public final CallingActivity.RtcEventHandler eventHandler;
    public final int uid;

    public UserLeaveTask(CallingActivity.RtcEventHandler eventHandler, int uid) {
        this.eventHandler = eventHandler;
        this.uid = uid;
    }

    @Override
    public void run() {
        final CallingActivity.RtcEventHandler h = eventHandler;
        final int uid = this.uid;
        // Any uid holding neither place is ignored, so no view is stopped and no slot changes.
        if (h.activity.primaryRemoteUid == uid || h.activity.secondaryRemoteUid == uid) {
            h.activity.rtcEngine.stopRemoteView(uid);
            // If the uid is the primary one, that place is cleared; otherwise, given the check
            // above, it must be the secondary place.
            if (h.activity.primaryRemoteUid == uid) {
                h.activity.primaryRemoteUid = 0;
            } else {
                h.activity.secondaryRemoteUid = 0;
            }
            Log.d("Debug", "CallingActivity.onUserLeave(): [roomId, uid, reason] " + h.activity.bigUid + "  " + h.activity.smallVideoSlot.getUid() + "  " + h.activity.screenVideoSlot.getUid());
            // When the leaver filled the big view, a slot is swapped into it: the screen slot if
            // that holds the local user, otherwise the small slot. The swapped slot is then
            // emptied and its layout hidden.
            if (h.activity.bigUid == uid) {
                if (h.activity.screenVideoSlot.getUid() == h.activity.localUid) {
                    h.activity.swapVideoSlot(h.activity.screenVideoSlot);
                    h.activity.clearSlotUid(h.activity.screenVideoSlot);
                    h.activity.screenCanvasLayout.setVisibility(View.INVISIBLE);
                } else {
                    h.activity.swapVideoSlot(h.activity.smallVideoSlot);
                    h.activity.clearSlotUid(h.activity.smallVideoSlot);
                    h.activity.smallCanvasLayout.setVisibility(View.INVISIBLE);
                }
            } else if (h.activity.smallVideoSlot.getUid() == uid) {
                h.activity.clearSlotUid(h.activity.smallVideoSlot);
                // With no user in the screen slot there is nothing to move, so the small layout is
                // simply hidden.
                if (h.activity.screenVideoSlot.getUid() == 0) {
                    h.activity.smallCanvasLayout.setVisibility(View.INVISIBLE);
                } else {
                    // switch screen slot to small slot
                    BRTCCanvas smallCanvas = h.activity.smallVideoSlot.getCanvas();
                    BRTCCanvas screenCanvas = h.activity.screenVideoSlot.getCanvas();
                    int smallUid = h.activity.smallVideoSlot.getUid();
                    int screenUid = h.activity.screenVideoSlot.getUid();
                    boolean smallVideoEnable = h.activity.smallVideoSlot.videoEnabled;
                    boolean smallAudioEnable = h.activity.smallVideoSlot.audioEnabled;
                    boolean screenVideoEnable = h.activity.screenVideoSlot.videoEnabled;
                    boolean screenAudioEnable = h.activity.screenVideoSlot.audioEnabled;

                    // exchange the canvases of both slots
                    if (screenCanvas != null) {
                        h.activity.smallVideoSlot.setLyVideoView(screenCanvas);
                    }
                    if (smallCanvas != null) {
                        h.activity.screenVideoSlot.setLyVideoView(smallCanvas);
                    }
                    h.activity.smallVideoSlot.setUid(screenUid);
                    h.activity.smallVideoSlot.setVideoEnable(screenVideoEnable);
                    h.activity.smallVideoSlot.setAudioEnable(screenAudioEnable);

                    // update screen VideoSlot
                    h.activity.screenVideoSlot.setUid(smallUid);
                    h.activity.screenVideoSlot.setVideoEnable(smallVideoEnable);
                    h.activity.screenVideoSlot.setAudioEnable(smallAudioEnable);

                    // After the exchange the screen slot holds the small slot's old state, which
                    // is cleared and its layout hidden.
                    h.activity.clearSlotUid(h.activity.screenVideoSlot);
                    h.activity.screenCanvasLayout.setVisibility(View.INVISIBLE);
                }

            } else if (h.activity.screenVideoSlot.getUid() == uid) {
                // A leaver shown only in the screen slot just empties and hides that slot.
                h.activity.clearSlotUid(h.activity.screenVideoSlot);
                h.activity.screenCanvasLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
