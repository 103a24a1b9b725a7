/*
 * Turns both outcomes of the logout request into a JsonObject and hands it, together with this
 * callback, to LogoutResponseTask on the UI thread. A network failure is given the same shape as a
 * server reply, code 0 with a fixed message, so one task handles both.
 */
package app.call.ui.handlers;

import android.util.Log;

import app.http.HttpRequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

/*
内容：退出登录回调
说明：用于处理退出登录请求的JSON响应结果

*/
public class LogoutCallback implements HttpRequest.JsonResponseListener {
    public final SettingActivity activity;

    public LogoutCallback(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed request is handled as a server error reply with its message.
     */
    @Override
    public void onError(Exception e) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", 0);
        jsonObject.addProperty("msg", "网络请求失败");
        this.activity.runOnUiThread(new LogoutResponseTask(this, jsonObject));
    }

    @Override
    public void onSuccess(String json) {
        // A body that is not a JSON object makes parse or getAsJsonObject throw, and then nothing
        // is posted.
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        Log.d("DeBugByCC", ".(): jsonObject " + jsonObject.toString());
        this.activity.runOnUiThread(new LogoutResponseTask(this, jsonObject));
    }
}
