/*
 * Turns the token server's JSON reply into a flagged string for a ResultCallback, whose last
 * character marks success. Transport errors, and replies whose data has no u_sig, report a fixed
 * failure message with the "0" flag.
 */
package app.call.ui.handlers;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.http.AppConfig;
import app.http.HttpRequest;
import org.jaltavia.brtc_android_demo.activity.CallingActivity;

public class TokenResponseCallback
        implements HttpRequest.JsonResponseListener {

    public final AppConfig.ResultCallback callback;

    public TokenResponseCallback(CallingActivity activity, AppConfig.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        this.callback.onResult("获取token失败"+"0");
    }

    @Override
    public void onSuccess(String response) {
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        Log.d("DeBugByCC", ".(): jsonObject received");
        // the callback gets the payload with a trailing "1" on success and "0" on failure
        if (jsonObject.get("data").toString().equals("[]")) {
            String msg = jsonObject.get("msg").getAsString();
            this.callback.onResult(msg + "0");
        } else {
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            // Here data must be a JSON object. A missing u_sig gives the fixed failure, while
            // {"u_sig":"abc"} gives "abc1".
            if (dataObject.get("u_sig") != null) {
                String uSig = dataObject.get("u_sig").getAsString();
                this.callback.onResult(uSig + "1");
            } else {
                this.callback.onResult("获取token失败"+"0");
            }
        }
    }
}
