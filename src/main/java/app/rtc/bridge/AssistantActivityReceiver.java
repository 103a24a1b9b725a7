/*
 * Reacts to the broadcast announcing the screen-capture helper activity, hands that activity the
 * capture object and starts the system screen-capture permission prompt from it.
 */
package app.rtc.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

public class AssistantActivityReceiver extends BroadcastReceiver {
    public BRTCScreenCapture capture;

    public AssistantActivityReceiver(BRTCScreenCapture screenCapture) {
        capture = screenCapture;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("BRTCScreenCapture.OnAssistantActivityCreated")) {
            BRTCScreenCapture screenCapture = capture;
            BRTCScreenCapture.BRTCScreenCaptureActivity activity = BRTCScreenCapture.screenCaptureActivity;
            // If the static activity reference is not set yet, the broadcast is dropped and no
            // prompt appears.
            if (activity != null) {
                activity.screenCapture = screenCapture;
                // The manager is fetched from the activity only if ScreenCaptureHandler has not
                // already set it.
                if (screenCapture.mediaProjectionManager == null) {
                    screenCapture.mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }
                // Request code 1001 matches the only request code that
                // ScreenCaptureHandler.onScreenCaptureChanged accepts when building a capturer.
                activity.startActivityForResult(activity.screenCapture.mediaProjectionManager.createScreenCaptureIntent(), 1001);
            }
        }
    }
}
