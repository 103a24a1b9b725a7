/*
 * Receives the flagged signature result for CallingActivity and either exits with an error or
 * joins the room. On failure it posts CallingErrorExit to the UI thread. Otherwise, when the
 * engine exists, it builds a BRTCConfig from the stored appID, room, user and signature, joins,
 * and posts CreateCanvasTask to build the video views.
 */
package app.call.ui.handlers;

import app.http.AppConfig;
import org.jaltavia.brtc_android_demo.activity.CallingActivity;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;

public final class CallJoinRoomCallback implements AppConfig.ResultCallback {

    public final CallingActivity activity;

    public CallJoinRoomCallback(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object s) {
        CallingActivity a = activity;
        String result = (String) s;
        // the last character flags the result: "0" means failure, otherwise the rest is the signature
        if (result.substring(result.length() - 1).equals("0")) {
            a.runOnUiThread(new CallingErrorExit(a, result));
        } else if (a.rtcEngine != null) {
            BRTCConfig brtcConfig = new BRTCConfig(AppConfig.getString(a, "appID"),
                    a.roomId, new BRTCUser(a.userId),
                    result.substring(0, result.length() - 1),
                    a.getApplication());
            a.rtcEngine.joinRoom(brtcConfig);
            a.runOnUiThread(new CreateCanvasTask(a));
        }
    }
}
