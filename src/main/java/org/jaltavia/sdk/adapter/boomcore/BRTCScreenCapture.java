/*
 * Holds the state of one screen-capture request and defines the helper activity that receives its
 * permission result. The activity publishes itself through the static screenCaptureActivity field
 * and sends a broadcast when it is created. Whatever pairs the activity with a BRTCScreenCapture
 * must set its screenCapture field and a nonzero captureState before the result arrives, or the
 * result is dropped. An accepted result goes to the owner's handler as message 2 and is reported
 * to captureListener.
 */
package org.jaltavia.sdk.adapter.boomcore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import app.rtc.EventHandlerProxy;
import app.rtc.bridge.AssistantActivityReceiver;

import java.util.concurrent.atomic.AtomicInteger;

import org.dalsano.webrtc.ScreenCapturerAndroid;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BRTCScreenCapture {
    public BroadcastReceiver receiver = new AssistantActivityReceiver(this);
    public boolean captureStarted;
    public AtomicInteger captureState;
    public static BRTCScreenCaptureActivity screenCaptureActivity;
    public MediaProjectionManager mediaProjectionManager;
    public EventHandlerProxy captureListener;
    public Context context;
    public View view;
    public ScreenCapturerAndroid screenCapturer;
    public Handler handler;
    public static class BRTCScreenCaptureActivity extends Activity {
        public BRTCScreenCapture screenCapture;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            screenCaptureActivity = this;
            sendBroadcast(new Intent("BRTCScreenCapture.OnAssistantActivityCreated"));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result is dropped when no owner is attached, the owner's state is still 0, or no
            // intent came back; an attached owner is then reset to state 0 with captureStarted
            // false.
            if (screenCapture == null || screenCapture.captureState.get() == 0 || data == null) {
                if (screenCapture != null) {
                    screenCapture.captureState.set(0);
                    screenCapture.captureStarted = false;
                }
            } else {
                Message message = new Message();
                message.what = 2;
                message.arg1 = requestCode;
                message.arg2 = resultCode;
                message.obj = data;
                screenCapture.captureStarted = true;
                // Any message 2 still queued is removed first, so the handler sees only this
                // result.
                screenCapture.handler.removeMessages(2);
                screenCapture.handler.sendMessage(message);
                screenCapture.captureListener.onScreenCaptureStarted();
            }

            finish();
            // Both links are cleared after finish so the finished activity is no longer reachable
            // through them.
            screenCapture = null;
            screenCaptureActivity = null;
        }
    }

    public BRTCScreenCapture(Context ctx) {
        this.context = ctx;
        this.captureState = new AtomicInteger(0);
    }

}
