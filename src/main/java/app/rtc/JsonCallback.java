package app.rtc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.net.http.HttpRequest;

/**
 * Hands the "data" field of a JSON response to the listener.
 */
public class JsonCallback implements HttpRequest.Callback {
    public final ResponseHandler listener;

    public JsonCallback(BRTCAdapter brtcAdapter, ResponseHandler l) {
        this.listener = l;
    }

    @Override
    public void onResponse(String response) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(response).getAsJsonObject();
        // An empty array is reported as null; otherwise "data" is read as an object.
        if (root.get("data").toString().equals("[]"))
            ((ResponseHandler) this.listener).onResult(null);
        else
            ((ResponseHandler) this.listener).onResult(root.getAsJsonObject("data"));
    }
}
