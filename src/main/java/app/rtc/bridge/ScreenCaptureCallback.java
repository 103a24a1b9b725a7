/*
 * A media projection callback that ignores its capture argument and does nothing when the
 * projection stops.
 */
package app.rtc.bridge;

import android.media.projection.MediaProjection;

import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

public class ScreenCaptureCallback extends MediaProjection.Callback {
    public ScreenCaptureCallback(BRTCScreenCapture capture) {

    }

    @Override
    public void onStop() {
    }
}
