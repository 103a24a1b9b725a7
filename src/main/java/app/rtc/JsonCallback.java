/*
 * Parses the whole response as a JSON object and passes its "data" member on. An empty array,
 * whose text is "[]", reaches the listener as null; any other value is read as an object.
 */
package app.rtc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.net.http.HttpRequest;

/**
 * Hands the "data" field of a JSON response to the listener.
 */
public class JsonCallback implements HttpRequest.Callback {
    public final ResponseHandler listener;

    public JsonCallback(BRTCAdapter brtcAdapter, ResponseHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(response).getAsJsonObject();
        if (root.get("data").toString().equals("[]"))
            this.listener.onResult(null);
        else
            this.listener.onResult(root.getAsJsonObject("data"));
    }
}
