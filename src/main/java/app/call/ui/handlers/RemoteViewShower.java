/*
 * When a remote user appears, claims a free primary or secondary place for them by uid. If they
 * hold either place, it makes one empty slot layout visible.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public final class RemoteViewShower implements Runnable {

    public final CallingActivity.RtcEventHandler eventHandler;
    public final int uid;

    public RemoteViewShower(CallingActivity.RtcEventHandler eventHandler, int uid) {
        this.eventHandler = eventHandler;
        this.uid = uid;
    }

    @Override
    public void run() {
      // uids ending in 0 and 1 fill the primary and secondary remote places
      if (eventHandler.activity.primaryRemoteUid == 0 && this.uid % 10 == 0) {
        eventHandler.activity.primaryRemoteUid = this.uid;
      }
      if (eventHandler.activity.secondaryRemoteUid == 0 && this.uid % 10 == 1) {
        eventHandler.activity.secondaryRemoteUid = this.uid;
      }
      // A uid ending in another digit, or one arriving after its place is taken, changes nothing;
      // e.g. 120 fills an empty primary, and 130 then does not.
      if (eventHandler.activity.primaryRemoteUid == this.uid || eventHandler.activity.secondaryRemoteUid == this.uid) {
        // The small slot is preferred; the screen layout is shown only when the small slot already
        // has a uid and the screen slot has none.
        if (eventHandler.activity.smallVideoSlot.getUid() == 0) {
          eventHandler.activity.smallCanvasLayout.setVisibility(View.VISIBLE);
        } else if (eventHandler.activity.screenVideoSlot.getUid() == 0) {
          eventHandler.activity.screenCanvasLayout.setVisibility(View.VISIBLE);
        }
      }
    }
}
