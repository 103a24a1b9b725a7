/*
 * Runs screen-capture steps on a looper for the engine. Message 3 registers the receiver for the
 * helper-activity broadcast and launches that activity, which leads to the permission prompt.
 * Messages 2 and 4 take the prompt result and use the shared BRTCScreenCapture state to build or
 * clear the engine's screen capturer. They then rebuild and republish the local stream using
 * getVideoCapturer().
 */
package app.rtc.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.dalsano.webrtc.ScreenCapturerAndroid;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;

public class ScreenCaptureHandler extends Handler {
    public final BrtcEngine owner;

    public ScreenCaptureHandler(BrtcEngine owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                // To show permission request Activity
                BRTCScreenCapture screenCapture = owner.screenCapture;
                if (screenCapture.mediaProjectionManager == null) {
                    screenCapture.mediaProjectionManager = (MediaProjectionManager) screenCapture.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("BRTCScreenCapture.OnAssistantActivityCreated");
                // The receiver registered here is unregistered in onScreenCaptureChanged, but only
                // while captureStarted is true.
                screenCapture.context.registerReceiver(screenCapture.receiver, filter);
                Intent intent = new Intent(screenCapture.context, BRTCScreenCapture.BRTCScreenCaptureActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screenCapture.context.startActivity(intent);
                break;
            }
            case 2:
            case 4:
                onScreenCaptureChanged(msg);
                break;
            default:
                break;
        }
    }

    private void onScreenCaptureChanged(Message msg) {
        BRTCScreenCapture screenCapture = owner.screenCapture;
        ScreenCapturerAndroid capturer = null;
        if (screenCapture.captureStarted) {
            // arg1 carries the request code, arg2 the result code, and obj the result Intent.
            int requestCode = msg.arg1;
            int resultCode = msg.arg2;
            Intent data = (Intent) msg.obj;
            screenCapture.context.unregisterReceiver(screenCapture.receiver);
            switch (requestCode) {
                case 1001:
                    // A denied prompt leaves capturer null, so the engine's screenCapturer is
                    // cleared, the same as when capture is off.
                    if (resultCode != Activity.RESULT_OK) {
                        Log.e("BRTCScreenCapture", "Screen Cast Permission Denied, resultCode: " + resultCode);
                    } else {
                        capturer = new ScreenCapturerAndroid(data, new ScreenCaptureCallback(screenCapture));
                        screenCapture.screenCapturer = capturer;
                    }
                    break;
                default:
                    Log.e("BRTCScreenCapture", "Unknown request code: " + requestCode);
                    break;
            }
            owner.screenCapturer = capturer;
        } else {
            owner.screenCapturer = null;
        }
        Log.d("c", "isScreen: " + owner.screenCapture.captureStarted);
        // The swap runs in a fixed order: unpublish and remove the old local stream, release it,
        // build a new one from getVideoCapturer(), then add and publish it. localStream must be
        // non-null on entry, or this throws.
        owner.localStream.stream.unPublish();
        owner.client.removeStream(owner.localStream.stream);
        owner.releaseLocalStream();
        owner.publishLocalStream(owner.getVideoCapturer());
        owner.client.addStream(owner.localStream.stream);
        owner.localStream.stream.publish();
    }
}
