/*
 * Applies a user's microphone state to whichever view shows that uid: the big view, the small slot
 * or the screen slot.
 */
package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;
import org.jaltavia.brtc_android_demo.test.R;

public final class MicStateUpdater
        implements Runnable {

    public final CallingActivity activity;

    public final int uid;

    public final boolean micEnabled;

    public MicStateUpdater(CallingActivity callingActivity, int uidValue, boolean micEnabledValue) {
        this.activity = callingActivity;
        this.uid = uidValue;
        this.micEnabled = micEnabledValue;
    }

    @Override
    public final void run() {
        // The checks run in this order and only the first match changes. A uid matching none of
        // them changes nothing.
        if (activity.bigUid == uid) {
            activity.bigAudioEnabled = micEnabled;
            // The big view keeps the flag in bigAudioEnabled and picks its own icon, while the
            // slots take it through setAudioEnable.
            activity.bigAudioIcon.setImageResource(
                    micEnabled ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
        } else if (activity.smallVideoSlot.getUid() == uid) {
            activity.smallVideoSlot.setAudioEnable(micEnabled);
        } else if (activity.screenVideoSlot.getUid() == uid) {
            activity.screenVideoSlot.setAudioEnable(micEnabled);
        }
    }
}
