/*
 * Shows the screen canvas layout, marks the screen slot as the local user's with the current
 * video-published state, then starts the engine's local preview on that slot's canvas.
 */
package app.call.ui.handlers;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.CallingActivity;

/**
 * Starts the local preview in the screen slot.
 */
public final class ScreenSlotPreviewTask
        implements Runnable {

    public final CallingActivity activity;

    public ScreenSlotPreviewTask(CallingActivity callingActivity) {
        this.activity = callingActivity;
    }

    @Override
    public final void run() {
        final CallingActivity ctx = this.activity;
        ctx.screenCanvasLayout.setVisibility(View.VISIBLE);
        ctx.screenVideoSlot.setVideoEnable(ctx.videoPublished);
        // Setting the slot's uid lets MicStateUpdater's screenVideoSlot match find the local user.
        ctx.screenVideoSlot.setUid(ctx.localUid);
        ctx.rtcEngine.startLocalPreview(ctx.screenVideoSlot.getCanvas());
    }
}
