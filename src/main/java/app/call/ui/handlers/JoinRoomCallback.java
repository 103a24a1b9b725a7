/*
 * Receives the flagged signature result for CallingNvMActivity. On failure it posts
 * ErrorToastTask, which shows the message and leaves the screen. On success it sets the loading
 * bar to 66. If the engine exists, it then joins the room with the stripped signature under the
 * activity's appId, roomId and localUid, logging to logcat and the file log first.
 */
package app.call.ui.handlers;

import android.app.Application;
import android.util.Log;

import com.baijiayun.log.BJFileLog;

import app.http.AppConfig;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;

public final class JoinRoomCallback implements AppConfig.ResultCallback {

    public final CallingNvMActivity activity;

    public JoinRoomCallback(CallingNvMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object res) {
        final CallingNvMActivity a = activity;
        String result = (String) res;
        // the last character flags the result: "0" means failure, otherwise the rest is the signature
        if (result.substring(result.length() - 1).equals("0")) {
            a.runOnUiThread(new ErrorToastTask(a, result));
        } else {
            a.loadingSeekBar.setProgress(66);
            // With a null engine only the progress update happens and the room is not joined.
            if (a.rtcEngine != null) {
                // Removes the flag character, so "xyz1" yields the signature "xyz".
                String sig = result.substring(0, result.length() - 1);
                BRTCConfig brtcConfig = new BRTCConfig(a.appId, a.roomId, new BRTCUser(a.localUid), sig,
                        (Application) a.getApplicationContext());
                Log.d("BRTCDemo-CallingNvMActivity", "brtc joinRoom " + brtcConfig.user.getUserId());
                BJFileLog.d(CallingNvMActivity.class, "brtc joinRoom " + a.roomId + ", localUid=" + a.localUid);
                a.rtcEngine.joinRoom(brtcConfig);
            }
        }
    }
}
