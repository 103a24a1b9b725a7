/*
 * Parses a JSON reply into one string for a ResultCallback, whose last character is a flag. The
 * u_sig value from the data object gets "1". The server's msg, when data is an empty array, gets
 * "0". A fixed failure text, used when data lacks u_sig or the request reports an error, also gets
 * "0".
 */
package app.call.ui.handlers;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.http.AppConfig;
import app.http.HttpRequest;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/**
 * 网络请求后执行的接口
 */
public class TokenResponseHandler
        implements HttpRequest.JsonResponseListener {

    public final AppConfig.ResultCallback callback;

    public TokenResponseHandler(CallingNvMActivity activity, AppConfig.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(String response) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Log.d("DeBugByXY", ".(): jsonObject " + jsonObject.toString());
        JsonElement jsonElement1 = jsonObject.get("data");
        // 服务器返回异常信息
        if (jsonElement1.toString().equals("[]")) {
            // 获取异常信息
            JsonElement jsonElement2 = jsonObject.get("msg");
            // Example: {"data":[],"msg":"bad"} produces "bad0".
            this.callback.onResult(jsonElement2.getAsString() + "0"); //消息后加个标识：0
            return;
        } else {
            //正常返回数据 ，返回token要用到
            JsonObject jsonObject1 = jsonObject.getAsJsonObject("data");
            // JsonObject.get returns null for an absent key, so a data object without u_sig takes
            // the failure text with flag 0.
            if (jsonObject1.get("u_sig") != null) {
                // 直接返回userSig
                JsonElement jsonElement2 = jsonObject1.get("u_sig");
                // Example: {"data":{"u_sig":"abc"}} produces "abc1".
                this.callback.onResult(jsonElement2.getAsString() + "1"); //消息后加个标识：1
            } else {
                // 获取不到
                this.callback.onResult("获取token失败" + "0");
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Any error reported here gives the same "0"-flagged text as a missing u_sig, so the
        // callback cannot tell the two apart.
        this.callback.onResult("获取token失败" + "0");
    }
}
